/*
 * Table-qualified names of two remote_notebooks columns, the business id and the share name.
 */
package app.notes;

public final class RemoteNotebookColumns {

    public static String getBusinessId() {
        return "remote_notebooks.business_id";
    }
    public static String getShareName() {
        return "remote_notebooks.share_name";
    }

}
