/*
 * Empty model with no fields, so Gson serializes it as {}.
 */
package rest.models;

public class TakePrizeModel {
}
