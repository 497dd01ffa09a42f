// Stands for the error result of the LinkedIn client that card scan used (not served).
package linkedinapi;

public class LinkedInError {

    public final LinkedInErrorCode errorCode;
    public final String errorMessage;

    public LinkedInError(LinkedInErrorCode errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = "LinkedIn request failed: " + errorCode;
    }
}
