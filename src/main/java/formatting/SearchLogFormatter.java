package formatting;

import app.notestore.LogRequest;
import app.notestore.SearchExitInfo;
import app.notestore.SearchRecord;

/**
 * Writes a search log request for the debug log: the search record's query, scope, times, count
 * and the selected note, then whether exit info is set.
 */
public final class SearchLogFormatter {

    private SearchLogFormatter() {
    }

    public static String format(LogRequest request) {
        if (request == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("LogRequest{");
        SearchRecord record = request.getSearchRecord();
        if (record != null) {
            sb.append("query=").append(record.getUserQuery())
                    .append(", scope=").append(record.getSearchScope())
                    .append(", searchTime=").append(record.getSearchTime())
                    .append(", noteCount=").append(record.getNoteCount())
                    .append(", selectTime=").append(record.getSelectTime())
                    .append(", selectedNote=").append(record.getSelectedNoteGUID())
                    .append(", noteRank=").append(record.getNoteRank());
        } else {
            sb.append("searchRecord=null");
        }
        SearchExitInfo exitInfo = request.getExitInfo();
        sb.append(", exitInfo=").append(exitInfo != null ? "set" : "null");
        return sb.append('}').toString();
    }
}
