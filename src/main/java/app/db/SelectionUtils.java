/*
 * Assembles SQL WHERE fragments and their bind-argument arrays by plain string concatenation, for
 * callers to combine into one query selection.
 */
package app.db;

import com.evernote.client.AppAccountInfo;

public class SelectionUtils {
    /**
     * A null leadingArg returns args unchanged; otherwise "a" before {"b","c"} gives the new array
     * {"a","b","c"}, and before null args gives {"a"}.
     */
    public static String[] prependArgument(String leadingArg, String[] args) {
        if (leadingArg != null) {
            if (args == null) {
                args = new String[]{leadingArg};
            } else {
                String[] newArgs = new String[args.length + 1];
                newArgs[0] = leadingArg;
                System.arraycopy(args, 0, newArgs, 1, args.length);
                args = newArgs;
            }
        }
        return args;
    }

    /**
     * Only the appended part is parenthesized: "x=1" plus "y=2" gives "x=1 AND (y=2)"; a null
     * selection yields append as is.
     */
    public String appendSelection(String selection, String append) {
        if (selection == null) {
            selection = append;
        } else if (append != null) {
            selection += " AND (" + append + ")";
        }
        return selection;
    }

    /**
     * The business id is written into the SQL text, not bound; " (0)" matches no rows and " (1)"
     * matches every row.
     */
    public String businessSelection(AppAccountInfo accountInfo, boolean wantBusiness) {
        String s;
        if (wantBusiness) {
            if (accountInfo.isBusinessUser()) {
                s = " (remote_notebooks.business_id = \"" + accountInfo.getBusinessId() + "\" )";
            } else {
                // We want business, but we're not part of a business
                s = " (0)";
            }
        } else {
            if (accountInfo.isBusinessUser()) {
                // We don't want business, but we're part of a business
                s = " (remote_notebooks.business_id IS NULL OR " +
                        "remote_notebooks.business_id <> \"" +
                        accountInfo.getBusinessId() + "\")";
            } else {
                // We don't want business, and we're not part of a business
                s = " (1)";
            }
        }
        return s;
    }

    /**
     * Rejects both NULL and empty-string values.
     */
    public String notNullSelection(String column) {
        return column + " IS NOT NULL AND " + column + " <> \"\"";
    }
}
