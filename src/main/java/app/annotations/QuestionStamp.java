/*
 * Stamp model carrying the question stamp name.
 */
package app.annotations;

public class QuestionStamp extends BaseStamp {
    public QuestionStamp() {
        setStampName(StampPack.DEFAULT_QUESTION_STAMP);
    }
}
