/*
 * Parses QR code text whose fields are separated by '@' into first name, last name, gender, number
 * and birth date. The constructor parses at once, and the results are read through getters.
 * isError reports whether the text had too few fields. Two index layouts exist: texts of 7 to 9
 * fields use the first set, and longer texts use the OLD set.
 */
package helpers;

public class DniQrInformation {
    public final static Integer DNI_FIRST_NAME = 2;
    public final static Integer DNI_LAST_NAME = 1;
    public final static Integer DNI_GENDER = 3;
    public final static Integer DNI_NUMBER = 4;
    public final static Integer DNI_BIRTH_DATE = 6;

    public final static Integer DNI_OLD_FIRST_NAME = 5;
    public final static Integer DNI_OLD_LAST_NAME = 4;
    public final static Integer DNI_OLD_GENDER = 8;
    public final static Integer DNI_OLD_NUMBER = 1;
    public final static Integer DNI_OLD_BIRTH_DATE = 7;

    private String qrInfo;
    private boolean error = false;
    /**
     * Defaults to empty strings, so after an error every getter still returns a non-null empty
     * value.
     */
    private String firstName = "";
    private String lastName = "";
    private String gender = "";
    private String number = "";
    private String birthDate = "";


    public DniQrInformation(String qrInformation) {
        this.qrInfo = qrInformation;
        parseInformation();
    }

    private void parseInformation() {
        // split drops trailing empty fields, so text ending in several '@' can count fewer fields
        // than its separators suggest.
        String[] parsedString = this.qrInfo.split("@");

        // The birth date field (index 6) must be present
        if(parsedString.length < 7) {
            this.error = true;
            return;
        }

        // For example, 8 fields read the birth date from index 6, while 10 fields switch to the
        // OLD set and read gender from index 8.
        if(parsedString.length <= 9) {
            this.firstName = parsedString[DNI_FIRST_NAME];
            this.lastName = parsedString[DNI_LAST_NAME];
            this.gender = parsedString[DNI_GENDER].toLowerCase();
            this.number = parsedString[DNI_NUMBER];
            this.birthDate = parsedString[DNI_BIRTH_DATE];
        } else {
            this.firstName = parsedString[DNI_OLD_FIRST_NAME];
            this.lastName = parsedString[DNI_OLD_LAST_NAME];
            this.gender = parsedString[DNI_OLD_GENDER].toLowerCase();
            this.number = parsedString[DNI_OLD_NUMBER];
            this.birthDate = parsedString[DNI_OLD_BIRTH_DATE];
        }
    }

    public boolean isError() {
        return error;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getNumber() {
        return number;
    }

    public String getBirthDate() {
        return birthDate;
    }


}
