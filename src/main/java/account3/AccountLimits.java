/*
 * Holds eighteen optional account limits, each an int or a long, and converts them to and from a
 * Thrift protocol stream. Each value pairs with one slot in a boolean flag array. The value
 * setters, read and the copy constructor raise or copy that flag, and write and equals consult it,
 * so an unset field is neither sent nor compared. read walks field headers until a stop marker and
 * dispatches on field id. write emits the set fields in ascending id order and then the stop
 * marker. Getters return the stored number whatever the flag says, so callers check the matching
 * isSet method first.
 */
package account3;

import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct holding the limits of a user's account.
 * Every field is optional; whether it has been assigned is tracked in __isset_vector.
 **/
public class AccountLimits implements com.evernote.thrift.TBase<AccountLimits> {
    /**
     * Passed to writeStructBegin when writing; read calls readStructBegin without comparing any
     * name, so this name has no effect on decoding.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("AccountLimits");
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. The id and type must
     * match the corresponding case in read, or a written value would be skipped when read back.
     * Field id n uses flag slot n-1, so this id 1 field uses slot 0.
     */
    private static final com.evernote.thrift.protocol.TField USER_MAIL_LIMIT_DAILY_FIELD_DESC = new com.evernote.thrift.protocol.TField("userMailLimitDaily", TType.I32, (short)1);
    /**
     * Ids 2, 3, 5, 15 and 16 travel as I64 and are handled with writeI64 and readI64. Every other
     * id travels as I32.
     */
    private static final com.evernote.thrift.protocol.TField NOTE_SIZE_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteSizeMax", TType.I64, (short)2);
    private static final com.evernote.thrift.protocol.TField RESOURCE_SIZE_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("resourceSizeMax", TType.I64, (short)3);
    private static final com.evernote.thrift.protocol.TField USER_LINKED_NOTEBOOK_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userLinkedNotebookMax", TType.I32, (short)4);
    /**
     * Id 5 is an I64 field, so its flag is slot 4 and its Java field is a long.
     */
    private static final com.evernote.thrift.protocol.TField UPLOAD_LIMIT_FIELD_DESC = new com.evernote.thrift.protocol.TField("uploadLimit", TType.I64, (short)5);
    private static final com.evernote.thrift.protocol.TField USER_NOTE_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userNoteCountMax", TType.I32, (short)6);
    private static final com.evernote.thrift.protocol.TField USER_NOTEBOOK_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userNotebookCountMax", TType.I32, (short)7);
    private static final com.evernote.thrift.protocol.TField USER_TAG_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userTagCountMax", TType.I32, (short)8);
    private static final com.evernote.thrift.protocol.TField NOTE_TAG_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteTagCountMax", TType.I32, (short)9);
    private static final com.evernote.thrift.protocol.TField USER_SAVED_SEARCHES_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userSavedSearchesMax", TType.I32, (short)10);
    private static final com.evernote.thrift.protocol.TField NOTE_RESOURCE_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("noteResourceCountMax", TType.I32, (short)11);
    /**
     * Ids 12 and 13 are separate fields with separate flags (slots 11 and 12), so one can be set
     * while the other is absent.
     */
    private static final com.evernote.thrift.protocol.TField USER_DEVICE_LIMIT_FIELD_DESC = new com.evernote.thrift.protocol.TField("userDeviceLimit", TType.I32, (short)12);
    private static final com.evernote.thrift.protocol.TField USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC = new com.evernote.thrift.protocol.TField("userAdvertisedDeviceLimit", TType.I32, (short)13);
    private static final com.evernote.thrift.protocol.TField USER_WORKSPACE_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("userWorkspaceCountMax", TType.I32, (short)14);
    private static final com.evernote.thrift.protocol.TField MATERIAL_SIZE_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("materialSizeMax", TType.I64, (short)15);
    /**
     * Although named as a count, id 16 is declared I64 like the size fields, so read accepts it
     * only as TType.I64 and stores it in a long.
     */
    private static final com.evernote.thrift.protocol.TField MIND_MAP_COUNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("mindMapCountMax", TType.I64, (short)16);
    private static final com.evernote.thrift.protocol.TField AST_CONTENT_WORDS_LIMIT_FIELD_DESC = new com.evernote.thrift.protocol.TField("astContentWordsLimit", TType.I32, (short)17);
    /**
     * Id 18 is the highest id, which is why the flag array below has exactly 18 slots.
     */
    private static final com.evernote.thrift.protocol.TField MATERIAL_UPLOAD_CNT_MAX_FIELD_DESC = new com.evernote.thrift.protocol.TField("materialUploadCntMax", TType.I32, (short)18);

    /**
     * Slot i is true when the field with id i+1 holds an assigned value. The fields are primitives
     * and cannot be null, so this array is the only way to tell an assigned 0 from an absent
     * value. A new instance starts with every slot false.
     */
    private boolean[] __isset_vector = new boolean[18];
    /**
     * Stored value. While its flag is false it is 0 on a new object, or it keeps an earlier value
     * after the flag has been cleared.
     */
    private int userMailLimitDaily;
    private long noteSizeMax;
    private long resourceSizeMax;
    private int userLinkedNotebookMax;
    private long uploadLimit;
    private int userNoteCountMax;
    private int userNotebookCountMax;
    private int userTagCountMax;
    private int noteTagCountMax;
    private int userSavedSearchesMax;
    private int noteResourceCountMax;
    private int userDeviceLimit;
    private int userAdvertisedDeviceLimit;
    private int userWorkspaceCountMax;
    private long materialSizeMax;
    private long mindMapCountMax;
    private int astContentWordsLimit;
    private int materialUploadCntMax;

    /**
     * Leaves every flag false, so write on a new instance emits only the stop marker and every
     * getter returns 0.
     */
    public AccountLimits() {
    }

    @Override
    public boolean equals(Object _that) {
        // The instanceof test also returns false for a null argument, before any cast is
        // attempted.
        if (!(_that instanceof AccountLimits))
            return false;
        if (this == _that)
            return true;
        AccountLimits that = (AccountLimits)_that;

        // Presence is checked before value for every field. A field set on only one side makes the
        // objects unequal. A field unset on both sides is skipped even if the stored numbers
        // differ.
        boolean this_present_userMailLimitDaily = isSetUserMailLimitDaily();
        boolean that_present_userMailLimitDaily = that.isSetUserMailLimitDaily();
        // For example, if this has userMailLimitDaily set to 10 and that has it unset, the outer
        // test passes, the inner both-present test fails, and equals returns false.
        if ((this_present_userMailLimitDaily || that_present_userMailLimitDaily)) {
            if (!(this_present_userMailLimitDaily && that_present_userMailLimitDaily))
                return false;
            if (!(userMailLimitDaily == that.userMailLimitDaily))
                return false;
        }

        boolean this_present_noteSizeMax = isSetNoteSizeMax();
        boolean that_present_noteSizeMax = that.isSetNoteSizeMax();
        // If both objects cleared the flag for noteSizeMax but still hold 5 and 7, this block is
        // skipped and the comparison moves on to the next field.
        if ((this_present_noteSizeMax || that_present_noteSizeMax)) {
            if (!(this_present_noteSizeMax && that_present_noteSizeMax))
                return false;
            if (!(noteSizeMax == that.noteSizeMax))
                return false;
        }

        boolean this_present_resourceSizeMax = isSetResourceSizeMax();
        boolean that_present_resourceSizeMax = that.isSetResourceSizeMax();
        if ((this_present_resourceSizeMax || that_present_resourceSizeMax)) {
            if (!(this_present_resourceSizeMax && that_present_resourceSizeMax))
                return false;
            if (!(resourceSizeMax == that.resourceSizeMax))
                return false;
        }

        boolean this_present_userLinkedNotebookMax = isSetUserLinkedNotebookMax();
        boolean that_present_userLinkedNotebookMax = that.isSetUserLinkedNotebookMax();
        if ((this_present_userLinkedNotebookMax || that_present_userLinkedNotebookMax)) {
            if (!(this_present_userLinkedNotebookMax && that_present_userLinkedNotebookMax))
                return false;
            if (!(userLinkedNotebookMax == that.userLinkedNotebookMax))
                return false;
        }

        boolean this_present_uploadLimit = isSetUploadLimit();
        boolean that_present_uploadLimit = that.isSetUploadLimit();
        if ((this_present_uploadLimit || that_present_uploadLimit)) {
            if (!(this_present_uploadLimit && that_present_uploadLimit))
                return false;
            if (!(uploadLimit == that.uploadLimit))
                return false;
        }

        boolean this_present_userNoteCountMax = isSetUserNoteCountMax();
        boolean that_present_userNoteCountMax = that.isSetUserNoteCountMax();
        if ((this_present_userNoteCountMax || that_present_userNoteCountMax)) {
            if (!(this_present_userNoteCountMax && that_present_userNoteCountMax))
                return false;
            if (!(userNoteCountMax == that.userNoteCountMax))
                return false;
        }

        boolean this_present_userNotebookCountMax = isSetUserNotebookCountMax();
        boolean that_present_userNotebookCountMax = that.isSetUserNotebookCountMax();
        if ((this_present_userNotebookCountMax || that_present_userNotebookCountMax)) {
            if (!(this_present_userNotebookCountMax && that_present_userNotebookCountMax))
                return false;
            if (!(userNotebookCountMax == that.userNotebookCountMax))
                return false;
        }

        boolean this_present_userTagCountMax = isSetUserTagCountMax();
        boolean that_present_userTagCountMax = that.isSetUserTagCountMax();
        if ((this_present_userTagCountMax || that_present_userTagCountMax)) {
            if (!(this_present_userTagCountMax && that_present_userTagCountMax))
                return false;
            if (!(userTagCountMax == that.userTagCountMax))
                return false;
        }

        boolean this_present_noteTagCountMax = isSetNoteTagCountMax();
        boolean that_present_noteTagCountMax = that.isSetNoteTagCountMax();
        if ((this_present_noteTagCountMax || that_present_noteTagCountMax)) {
            if (!(this_present_noteTagCountMax && that_present_noteTagCountMax))
                return false;
            if (!(noteTagCountMax == that.noteTagCountMax))
                return false;
        }

        boolean this_present_userSavedSearchesMax = isSetUserSavedSearchesMax();
        boolean that_present_userSavedSearchesMax = that.isSetUserSavedSearchesMax();
        if ((this_present_userSavedSearchesMax || that_present_userSavedSearchesMax)) {
            if (!(this_present_userSavedSearchesMax && that_present_userSavedSearchesMax))
                return false;
            if (!(userSavedSearchesMax == that.userSavedSearchesMax))
                return false;
        }

        boolean this_present_noteResourceCountMax = isSetNoteResourceCountMax();
        boolean that_present_noteResourceCountMax = that.isSetNoteResourceCountMax();
        if ((this_present_noteResourceCountMax || that_present_noteResourceCountMax)) {
            if (!(this_present_noteResourceCountMax && that_present_noteResourceCountMax))
                return false;
            if (!(noteResourceCountMax == that.noteResourceCountMax))
                return false;
        }

        boolean this_present_userDeviceLimit = isSetUserDeviceLimit();
        boolean that_present_userDeviceLimit = that.isSetUserDeviceLimit();
        if ((this_present_userDeviceLimit || that_present_userDeviceLimit)) {
            if (!(this_present_userDeviceLimit && that_present_userDeviceLimit))
                return false;
            if (!(userDeviceLimit == that.userDeviceLimit))
                return false;
        }

        boolean this_present_userAdvertisedDeviceLimit = isSetUserAdvertisedDeviceLimit();
        boolean that_present_userAdvertisedDeviceLimit = that.isSetUserAdvertisedDeviceLimit();
        if ((this_present_userAdvertisedDeviceLimit || that_present_userAdvertisedDeviceLimit)) {
            if (!(this_present_userAdvertisedDeviceLimit && that_present_userAdvertisedDeviceLimit))
                return false;
            if (!(userAdvertisedDeviceLimit == that.userAdvertisedDeviceLimit))
                return false;
        }

        boolean this_present_userWorkspaceCountMax = isSetUserWorkspaceCountMax();
        boolean that_present_userWorkspaceCountMax = that.isSetUserWorkspaceCountMax();
        if ((this_present_userWorkspaceCountMax || that_present_userWorkspaceCountMax)) {
            if (!(this_present_userWorkspaceCountMax && that_present_userWorkspaceCountMax))
                return false;
            if (!(userWorkspaceCountMax == that.userWorkspaceCountMax))
                return false;
        }

        boolean this_present_materialSizeMax = isSetMaterialSizeMax();
        boolean that_present_materialSizeMax = that.isSetMaterialSizeMax();
        if ((this_present_materialSizeMax || that_present_materialSizeMax)) {
            if (!(this_present_materialSizeMax && that_present_materialSizeMax))
                return false;
            if (!(materialSizeMax == that.materialSizeMax))
                return false;
        }

        // Compared as long values, since id 16 is carried as I64.
        boolean this_present_mindMapCountMax = isSetMindMapCountMax();
        boolean that_present_mindMapCountMax = that.isSetMindMapCountMax();
        if ((this_present_mindMapCountMax || that_present_mindMapCountMax)) {
            if (!(this_present_mindMapCountMax && that_present_mindMapCountMax))
                return false;
            if (!(mindMapCountMax == that.mindMapCountMax))
                return false;
        }

        boolean this_present_astContentWordsLimit = isSetAstContentWordsLimit();
        boolean that_present_astContentWordsLimit = that.isSetAstContentWordsLimit();
        if ((this_present_astContentWordsLimit || that_present_astContentWordsLimit)) {
            if (!(this_present_astContentWordsLimit && that_present_astContentWordsLimit))
                return false;
            if (!(astContentWordsLimit == that.astContentWordsLimit))
                return false;
        }

        boolean this_present_materialUploadCntMax = isSetMaterialUploadCntMax();
        boolean that_present_materialUploadCntMax = that.isSetMaterialUploadCntMax();
        if ((this_present_materialUploadCntMax || that_present_materialUploadCntMax)) {
            if (!(this_present_materialUploadCntMax && that_present_materialUploadCntMax))
                return false;
            if (!(materialUploadCntMax == that.materialUploadCntMax))
                return false;
        }

        // Reached only when each of the eighteen fields either matched in presence and value or
        // was unset on both sides.
        return true;
    }

    @Override
    public int hashCode() {
        // Returns one constant for every instance, so equal objects always get equal hash codes as
        // the Object contract requires. The result never depends on the field values or flags.
        return 0;
    }

    /**
     * Like every getter here, this returns the stored number without looking at its flag. An unset
     * field reads as 0 on a new object, or as a leftover value after its flag was cleared.
     */
    public int getAstContentWordsLimit() {
        return this.astContentWordsLimit;
    }

    /**
     * Returned as a long because id 15 is carried as I64.
     */
    public long getMaterialSizeMax() {
        return this.materialSizeMax;
    }

    /** The maximum number of material uploads allowed for this account */
    public int getMaterialUploadCntMax() {
        return this.materialUploadCntMax;
    }

    /**
     * Returned as a long to match the I64 wire type of id 16.
     */
    public long getMindMapCountMax() {
        return this.mindMapCountMax;
    }

    public int getNoteResourceCountMax() {
        return this.noteResourceCountMax;
    }

    /**
     * Returned as a long because id 2 is carried as I64.
     */
    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    public int getNoteTagCountMax() {
        return this.noteTagCountMax;
    }

    public long getResourceSizeMax() {
        return this.resourceSizeMax;
    }

    /**
     * Returned as a long because id 5 is carried as I64.
     */
    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public int getUserAdvertisedDeviceLimit() {
        return this.userAdvertisedDeviceLimit;
    }

    public int getUserDeviceLimit() {
        return this.userDeviceLimit;
    }

    public int getUserLinkedNotebookMax() {
        return this.userLinkedNotebookMax;
    }

    public int getUserMailLimitDaily() {
        return this.userMailLimitDaily;
    }

    /** The maximum total number of notes allowed for this account. */
    public int getUserNoteCountMax() {
        return this.userNoteCountMax;
    }

    /** The maximum total number of notebooks allowed for this account. */
    public int getUserNotebookCountMax() {
        return this.userNotebookCountMax;
    }

    /** The maximum total number of saved searches allowed for this account. */
    public int getUserSavedSearchesMax() {
        return this.userSavedSearchesMax;
    }

    /** The maximum total number of tags allowed for this account. */
    public int getUserTagCountMax() {
        return this.userTagCountMax;
    }

    /** The maximum number of workspaces allowed for this account */
    public int getUserWorkspaceCountMax() {
        return this.userWorkspaceCountMax;
    }

    /**
     * Each isSet method reads the flag slot for its field id minus one; here id 17 maps to slot
     * 16. These indices must stay in step with the matching setXIsSet method, or read, write and
     * equals would track the wrong field.
     */
    public boolean isSetAstContentWordsLimit() {
        return __isset_vector[16];
    }

    /**
     * Id 15 maps to slot 14.
     */
    public boolean isSetMaterialSizeMax() {
        return __isset_vector[14];
    }

    /**
     * Id 18 maps to slot 17, the last slot in the array.
     */
    public boolean isSetMaterialUploadCntMax() {
        return __isset_vector[17];
    }

    /**
     * Id 16 maps to slot 15.
     */
    public boolean isSetMindMapCountMax() {
        return __isset_vector[15];
    }

    /** Returns true if field noteResourceCountMax is set (has been assigned a value) and false otherwise */
    public boolean isSetNoteResourceCountMax() {
        return __isset_vector[10];
    }

    /** Returns true if field noteSizeMax is set (has been assigned a value) and false otherwise */
    public boolean isSetNoteSizeMax() {
        return __isset_vector[1];
    }

    /** Returns true if field noteTagCountMax is set (has been assigned a value) and false otherwise */
    public boolean isSetNoteTagCountMax() {
        return __isset_vector[8];
    }

    /** Returns true if field resourceSizeMax is set (has been assigned a value) and false otherwise */
    public boolean isSetResourceSizeMax() {
        return __isset_vector[2];
    }

    /** Returns true if field uploadLimit is set (has been assigned a value) and false otherwise */
    public boolean isSetUploadLimit() {
        return __isset_vector[4];
    }

    /**
     * Id 13 maps to slot 12.
     */
    public boolean isSetUserAdvertisedDeviceLimit() {
        return __isset_vector[12];
    }

    /**
     * Id 12 maps to slot 11.
     */
    public boolean isSetUserDeviceLimit() {
        return __isset_vector[11];
    }

    /**
     * Id 4 maps to slot 3.
     */
    public boolean isSetUserLinkedNotebookMax() {
        return __isset_vector[3];
    }

    /** Returns true if field userMailLimitDaily is set (has been assigned a value) and false otherwise */
    public boolean isSetUserMailLimitDaily() {
        return __isset_vector[0];
    }

    /** Returns true if field userNoteCountMax is set (has been assigned a value) and false otherwise */
    public boolean isSetUserNoteCountMax() {
        return __isset_vector[5];
    }

    /** Returns true if field userNotebookCountMax is set (has been assigned a value) and false otherwise */
    public boolean isSetUserNotebookCountMax() {
        return __isset_vector[6];
    }

    /** Returns true if field userSavedSearchesMax is set (has been assigned a value) and false otherwise */
    public boolean isSetUserSavedSearchesMax() {
        return __isset_vector[9];
    }

    /** Returns true if field userTagCountMax is set (has been assigned a value) and false otherwise */
    public boolean isSetUserTagCountMax() {
        return __isset_vector[7];
    }

    public boolean isSetUserWorkspaceCountMax() {
        // Id 14 maps to slot 13.
        return __isset_vector[13];
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        com.evernote.thrift.protocol.TField __field;
        // Paired with readStructEnd after the loop, mirroring the writeStructBegin and
        // writeStructEnd pair in write.
        iprot.readStructBegin();

        // Runs until a STOP header arrives, and fields may come in any order. A repeated id
        // overwrites the earlier value. Nothing is reset beforehand, so fields absent from the
        // stream keep whatever value and flag this object already had. Read into a new instance to
        // hold only the stream's fields.
        while (true) {
            __field = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (__field.type == TType.STOP) { 
                break;
            }
            // Dispatches on the numeric id from the header, not on the field name.
            switch (__field.id) {
                case 1:
                    // A value is taken only when its wire type matches the declared type.
                    // Otherwise it is skipped and the flag is left as it was, so id 1 sent as an
                    // I64 leaves userMailLimitDaily unchanged.
                    if (__field.type == TType.I32) {
                        this.userMailLimitDaily=iprot.readI32();
                        // The flag is raised only after readI32 returns. If the read throws,
                        // neither the value nor the flag is touched.
                        this.setUserMailLimitDailyIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 2:
                    // Id 2 is accepted only as I64, matching NOTE_SIZE_MAX_FIELD_DESC.
                    if (__field.type == TType.I64) {
                        this.noteSizeMax=iprot.readI64();
                        this.setNoteSizeMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 3:
                    if (__field.type == TType.I64) {
                        this.resourceSizeMax=iprot.readI64();
                        this.setResourceSizeMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 4:
                    if (__field.type == TType.I32) {
                        this.userLinkedNotebookMax=iprot.readI32();
                        this.setUserLinkedNotebookMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 5:
                    // Id 5 is accepted only as I64, matching its descriptor.
                    if (__field.type == TType.I64) {
                        this.uploadLimit=iprot.readI64();
                        this.setUploadLimitIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 6:
                    if (__field.type == TType.I32) {
                        this.userNoteCountMax=iprot.readI32();
                        this.setUserNoteCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 7:
                    if (__field.type == TType.I32) {
                        this.userNotebookCountMax=iprot.readI32();
                        this.setUserNotebookCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 8:
                    if (__field.type == TType.I32) {
                        this.userTagCountMax=iprot.readI32();
                        this.setUserTagCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 9:
                    if (__field.type == TType.I32) {
                        this.noteTagCountMax=iprot.readI32();
                        this.setNoteTagCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 10:
                    if (__field.type == TType.I32) {
                        this.userSavedSearchesMax=iprot.readI32();
                        this.setUserSavedSearchesMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 11:
                    if (__field.type == TType.I32) {
                        this.noteResourceCountMax=iprot.readI32();
                        this.setNoteResourceCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 12:
                    if (__field.type == TType.I32) {
                        this.userDeviceLimit=iprot.readI32();
                        this.setUserDeviceLimitIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 13:
                    if (__field.type == TType.I32) {
                        this.userAdvertisedDeviceLimit=iprot.readI32();
                        this.setUserAdvertisedDeviceLimitIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 14:
                    // Id 14 is accepted only as I32, matching its descriptor.
                    if (__field.type == TType.I32) {
                        this.userWorkspaceCountMax=iprot.readI32();
                        this.setUserWorkspaceCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 15:
                    // Id 15 is accepted only as I64.
                    if (__field.type == TType.I64) {
                        this.materialSizeMax=iprot.readI64();
                        this.setMaterialSizeMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 16:
                    // Id 16 is accepted only as I64; an I32 value sent under this id is skipped
                    // and left unset.
                    if (__field.type == TType.I64) {
                        this.mindMapCountMax=iprot.readI64();
                        this.setMindMapCountMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 17:
                    if (__field.type == TType.I32) {
                        this.astContentWordsLimit=iprot.readI32();
                        this.setAstContentWordsLimitIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                case 18:
                    // Id 18, the highest known id, is accepted only as I32.
                    if (__field.type == TType.I32) {
                        this.materialUploadCntMax=iprot.readI32();
                        this.setMaterialUploadCntMaxIsSet(true);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    }
                    break;
                // Ids outside 1 to 18 are skipped according to their wire type. This consumes
                // exactly that value's bytes, so the next readFieldBegin starts at the following
                // header.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,__field.type);
                    break;
            }
            // Called after every field, including skipped ones, to keep each readFieldBegin paired
            // with an end.
            iprot.readFieldEnd();
        }
        // Reached only after the STOP header; the loop breaks before readFieldEnd, so STOP gets no
        // field end.
        iprot.readStructEnd();
    }

    /**
     * Value setters store the number and then raise its flag, so even an assigned 0 is written by
     * write and compared by equals.
     */
    public void setAstContentWordsLimit(int astContentWordsLimit) {
        this.astContentWordsLimit = astContentWordsLimit;
        setAstContentWordsLimitIsSet(true);
    }

    /**
     * Passing false hides the field from write and equals but keeps the stored number, so
     * getAstContentWordsLimit still returns it. Passing true without a value setter marks the
     * current number, 0 on a new object, as present.
     */
    public void setAstContentWordsLimitIsSet(boolean __value) {
        __isset_vector[16] = __value;
    }

    /**
     * Takes a long to match the I64 wire type of id 15.
     */
    public void setMaterialSizeMax(long materialSizeMax) {
        this.materialSizeMax = materialSizeMax;
        setMaterialSizeMaxIsSet(true);
    }

    public void setMaterialSizeMaxIsSet(boolean __value) {
        __isset_vector[14] = __value;
    }

    /** The maximum number of material uploads allowed for this account */
    public void setMaterialUploadCntMax(int materialUploadCntMax) {
        this.materialUploadCntMax = materialUploadCntMax;
        setMaterialUploadCntMaxIsSet(true);
    }

    public void setMaterialUploadCntMaxIsSet(boolean __value) {
        __isset_vector[17] = __value;
    }

    /**
     * Takes a long to match the I64 wire type of id 16.
     */
    public void setMindMapCountMax(long mindMapCountMax) {
        this.mindMapCountMax = mindMapCountMax;
        setMindMapCountMaxIsSet(true);
    }

    public void setMindMapCountMaxIsSet(boolean __value) {
        // Slot 15 corresponds to id 16; it must match isSetMindMapCountMax.
        __isset_vector[15] = __value;
    }

    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        setNoteResourceCountMaxIsSet(true);
    }

    public void setNoteResourceCountMaxIsSet(boolean __value) {
        __isset_vector[10] = __value;
    }

    /**
     * Takes a long to match the I64 wire type of id 2.
     */
    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        setNoteSizeMaxIsSet(true);
    }

    public void setNoteSizeMaxIsSet(boolean __value) {
        __isset_vector[1] = __value;
    }

    public void setNoteTagCountMax(int noteTagCountMax) {
        this.noteTagCountMax = noteTagCountMax;
        setNoteTagCountMaxIsSet(true);
    }

    public void setNoteTagCountMaxIsSet(boolean __value) {
        __isset_vector[8] = __value;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        setResourceSizeMaxIsSet(true);
    }

    public void setResourceSizeMaxIsSet(boolean __value) {
        __isset_vector[2] = __value;
    }

    /**
     * Takes a long to match the I64 wire type of id 5.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        setUploadLimitIsSet(true);
    }

    public void setUploadLimitIsSet(boolean __value) {
        __isset_vector[4] = __value;
    }

    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
        this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
        setUserAdvertisedDeviceLimitIsSet(true);
    }

    public void setUserAdvertisedDeviceLimitIsSet(boolean __value) {
        __isset_vector[12] = __value;
    }

    public void setUserDeviceLimit(int userDeviceLimit) {
        this.userDeviceLimit = userDeviceLimit;
        setUserDeviceLimitIsSet(true);
    }

    public void setUserDeviceLimitIsSet(boolean __value) {
        __isset_vector[11] = __value;
    }

    public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
        this.userLinkedNotebookMax = userLinkedNotebookMax;
        setUserLinkedNotebookMaxIsSet(true);
    }

    public void setUserLinkedNotebookMaxIsSet(boolean __value) {
        __isset_vector[3] = __value;
    }

    public void setUserMailLimitDaily(int userMailLimitDaily) {
        this.userMailLimitDaily = userMailLimitDaily;
        setUserMailLimitDailyIsSet(true);
    }

    public void setUserMailLimitDailyIsSet(boolean __value) {
        // Slot 0 corresponds to id 1, the first field written and read.
        __isset_vector[0] = __value;
    }

    /** The maximum total number of notes allowed for this account. */
    public void setUserNoteCountMax(int userNoteCountMax) {
        this.userNoteCountMax = userNoteCountMax;
        setUserNoteCountMaxIsSet(true);
    }

    public void setUserNoteCountMaxIsSet(boolean __value) {
        __isset_vector[5] = __value;
    }

    /** The maximum total number of notebooks allowed for this account. */
    public void setUserNotebookCountMax(int userNotebookCountMax) {
        this.userNotebookCountMax = userNotebookCountMax;
        setUserNotebookCountMaxIsSet(true);
    }

    public void setUserNotebookCountMaxIsSet(boolean __value) {
        __isset_vector[6] = __value;
    }

    /** The maximum total number of saved searches allowed for this account. */
    public void setUserSavedSearchesMax(int userSavedSearchesMax) {
        this.userSavedSearchesMax = userSavedSearchesMax;
        setUserSavedSearchesMaxIsSet(true);
    }

    public void setUserSavedSearchesMaxIsSet(boolean __value) {
        __isset_vector[9] = __value;
    }

    /** The maximum total number of tags allowed for this account. */
    public void setUserTagCountMax(int userTagCountMax) {
        this.userTagCountMax = userTagCountMax;
        setUserTagCountMaxIsSet(true);
    }

    public void setUserTagCountMaxIsSet(boolean __value) {
        __isset_vector[7] = __value;
    }

    /** The maximum number of workspaces allowed for this account */
    public void setUserWorkspaceCountMax(int userWorkspaceCountMax) {
        this.userWorkspaceCountMax = userWorkspaceCountMax;
        setUserWorkspaceCountMaxIsSet(true);
    }

    public void setUserWorkspaceCountMaxIsSet(boolean __value) {
        // Slot 13 corresponds to id 14 and must match isSetUserWorkspaceCountMax.
        __isset_vector[13] = __value;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // Opens the struct with STRUCT_DESC; writeStructEnd at the end closes it.
        oprot.writeStructBegin(STRUCT_DESC);
        // Only fields whose flag is true are written. Unset fields are left out entirely, so a
        // reader on the other side leaves them unset. Fields go out in ascending id order from 1
        // to 18.
        if (isSetUserMailLimitDaily()) {
            oprot.writeFieldBegin(USER_MAIL_LIMIT_DAILY_FIELD_DESC);
            // The write call must match the descriptor's type, I32 here. A mismatch would make the
            // reader skip the value as a wrong-typed field.
            oprot.writeI32(this.userMailLimitDaily);
            oprot.writeFieldEnd();
        }
        if (isSetNoteSizeMax()) {
            oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
            // Id 2 is written with writeI64 to match its I64 descriptor.
            oprot.writeI64(this.noteSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetResourceSizeMax()) {
            oprot.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD_DESC);
            oprot.writeI64(this.resourceSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserLinkedNotebookMax()) {
            oprot.writeFieldBegin(USER_LINKED_NOTEBOOK_MAX_FIELD_DESC);
            oprot.writeI32(this.userLinkedNotebookMax);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimit()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            // Id 5 is written as I64.
            oprot.writeI64(this.uploadLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUserNoteCountMax()) {
            oprot.writeFieldBegin(USER_NOTE_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userNoteCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserNotebookCountMax()) {
            oprot.writeFieldBegin(USER_NOTEBOOK_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userNotebookCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserTagCountMax()) {
            oprot.writeFieldBegin(USER_TAG_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userTagCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetNoteTagCountMax()) {
            oprot.writeFieldBegin(NOTE_TAG_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.noteTagCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserSavedSearchesMax()) {
            oprot.writeFieldBegin(USER_SAVED_SEARCHES_MAX_FIELD_DESC);
            oprot.writeI32(this.userSavedSearchesMax);
            oprot.writeFieldEnd();
        }
        if (isSetNoteResourceCountMax()) {
            oprot.writeFieldBegin(NOTE_RESOURCE_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.noteResourceCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetUserDeviceLimit()) {
            oprot.writeFieldBegin(USER_DEVICE_LIMIT_FIELD_DESC);
            oprot.writeI32(this.userDeviceLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUserAdvertisedDeviceLimit()) {
            oprot.writeFieldBegin(USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC);
            oprot.writeI32(this.userAdvertisedDeviceLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUserWorkspaceCountMax()) {
            oprot.writeFieldBegin(USER_WORKSPACE_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userWorkspaceCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetMaterialSizeMax()) {
            oprot.writeFieldBegin(MATERIAL_SIZE_MAX_FIELD_DESC);
            // Ids 15 and 16 are the last two I64 fields written.
            oprot.writeI64(this.materialSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetMindMapCountMax()) {
            oprot.writeFieldBegin(MIND_MAP_COUNT_MAX_FIELD_DESC);
            oprot.writeI64(this.mindMapCountMax);
            oprot.writeFieldEnd();
        }
        if (isSetAstContentWordsLimit()) {
            oprot.writeFieldBegin(AST_CONTENT_WORDS_LIMIT_FIELD_DESC);
            oprot.writeI32(this.astContentWordsLimit);
            oprot.writeFieldEnd();
        }
        // Id 18 is written last among the fields, just before the stop marker.
        if (isSetMaterialUploadCntMax()) {
            oprot.writeFieldBegin(MATERIAL_UPLOAD_CNT_MAX_FIELD_DESC);
            oprot.writeI32(this.materialUploadCntMax);
            oprot.writeFieldEnd();
        }
        // The stop marker ends read's loop on the receiving side. Without it, the reader would
        // treat whatever bytes follow as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Copies another instance field by field. All values are primitives and the flags are copied
     * element by element into this object's own array, so later changes to either object leave the
     * other unaffected. A null argument throws NullPointerException when its flag array is
     * accessed.
     */
    public AccountLimits(AccountLimits other) {
        // this.__isset_vector already exists here because instance field initializers run before
        // the constructor body. Both arrays come from the same initializer, so both have 18 slots
        // and the copy length fits.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        // Values are copied whether or not their flag is set, so hidden leftover numbers carry
        // over too. equals and write still ignore them while the flag is false.
        this.userMailLimitDaily = other.userMailLimitDaily;
        this.noteSizeMax = other.noteSizeMax;
        this.resourceSizeMax = other.resourceSizeMax;
        this.userLinkedNotebookMax = other.userLinkedNotebookMax;
        this.uploadLimit = other.uploadLimit;
        this.userNoteCountMax = other.userNoteCountMax;
        this.userNotebookCountMax = other.userNotebookCountMax;
        this.userTagCountMax = other.userTagCountMax;
        this.noteTagCountMax = other.noteTagCountMax;
        this.userSavedSearchesMax = other.userSavedSearchesMax;
        this.noteResourceCountMax = other.noteResourceCountMax;
        this.userDeviceLimit = other.userDeviceLimit;
        this.userAdvertisedDeviceLimit = other.userAdvertisedDeviceLimit;
        this.userWorkspaceCountMax = other.userWorkspaceCountMax;
        this.materialSizeMax = other.materialSizeMax;
        this.mindMapCountMax = other.mindMapCountMax;
        this.astContentWordsLimit = other.astContentWordsLimit;
        this.materialUploadCntMax = other.materialUploadCntMax;
    }
}
