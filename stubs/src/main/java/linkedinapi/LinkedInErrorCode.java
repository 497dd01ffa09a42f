// Stands for the error codes of the LinkedIn client that card scan used (not served).
package linkedinapi;

public enum LinkedInErrorCode {
    LinkedInErrorInvalidToken,
    LinkedInErrorLimitReached,
    LinkedInErrorPageNotFound,
    LinkedInErrorNetwork
}
