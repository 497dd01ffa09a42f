/*
 * Table-qualified names of the guid and name columns of the notebooks table.
 */
package app.notes;

public final  class NotebookColumns  {

    public static String getGuid() {
        return "notebooks.guid";
    }

    public static String getName() {
        return "notebooks.name";
    }

}
