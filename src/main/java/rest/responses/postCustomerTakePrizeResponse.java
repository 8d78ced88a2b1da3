/*
 * Adds nothing to BaseResponse, so only the inherited fields are read.
 */
package rest.responses;

public class postCustomerTakePrizeResponse extends BaseResponse {
}
