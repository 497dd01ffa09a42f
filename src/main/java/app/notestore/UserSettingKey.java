package app.notestore;

/**
 * Keys of the user settings updateUserSetting changes. Wire values are this file's choice.
 */
public enum UserSettingKey {
    RECEIVE_REMINDER_EMAIL(1),
    TIMEZONE(2);

    private final int value;

    UserSettingKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static UserSettingKey findByValue(int value) {
        for (UserSettingKey v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
