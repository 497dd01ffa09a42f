// Stands for the exception of the LinkedIn client that card scan used (not served).
package linkedinapi;

public class LinkedInException extends Exception {

    /** Why the call failed; may be null for a failure without a code. */
    public final LinkedInErrorCode linkedInErrorCode;

    public LinkedInException(LinkedInErrorCode linkedInErrorCode) {
        super(String.valueOf(linkedInErrorCode));
        this.linkedInErrorCode = linkedInErrorCode;
    }
}
