/*
 * Carries the errors that MetaInfo.validate collects in two maps, one from Field2 to ErrorType and
 * one from app-data key to ErrorType; both are kept and returned as passed in, with no copy.
 */
package app.note.persist;

import java.util.Map;

public class ValidationException extends Exception {
  private Map<MetaInfo.Field2, ValidationException.ErrorType> mErrors;
  private Map<String, ValidationException.ErrorType> mAppDataErrors;

  public enum ErrorType {
    INVALID_LENGTH,
    REGEX_MISMATCH,
    INVALID_APP_DATA_LENGTH,
    APP_DATA_REGEX_MISMATCH
  }

  public ValidationException(Map<MetaInfo.Field2, ErrorType> errors, Map<String, ErrorType> appDataErrors) {
    this.mErrors = errors;
    this.mAppDataErrors = appDataErrors;
  }

  public Map<String, ErrorType> getAppDataErrors() {
    return this.mAppDataErrors;
  }

  public Map<MetaInfo.Field2, ErrorType> getErrors() {
    return this.mErrors;
  }
}
