/*
 * Parses one search word into its keyword and flags, then renders it either as display text or as
 * an exclusion subquery over the search index.
 */
package com.evernote.offlineSearch;

import com.evernote.util.SearchUtils;

public class SearchTerm
{
    /** are there quotes around the term? */
    private boolean quoted = false;
    /** should that word not occur in the search */
    private boolean negated = false;
    /** the actual search term */
    private String keyword = null;

    /**
     * A leading minus marks exclusion and is removed. CJK text is spaced, wrapped in quotes and
     * marked quoted. A term with an underscore is also wrapped, but quoted stays false: -foo_bar
     * gives keyword "foo_bar" in quotes, negated true, quoted false.
     */
    public SearchTerm(String term)
    {
        if (term.startsWith("-")) {
            negated = true;
            term = term.substring(1);
        }
        if (term.startsWith("\"") && term.endsWith("\"")) {
            quoted = true;
        }
        keyword = SearchUtils.spaceCjkCharacters(term).toString();
        if (!quoted && SearchUtils.containsCjk(keyword)) {
            keyword = "\"" + keyword + "\"";
            quoted = true;
        } else if (!quoted && keyword.indexOf("_") != -1) {
            keyword = "\"" + keyword + "\"";
        }
    }

    public StringBuilder toSqlQuery(boolean returnAsText)
    {
        StringBuilder sql = new StringBuilder("");

        if (returnAsText) {
            if (negated) {
                sql.append("-");
            }
            sql.append(keyword);
        } else {
            // Only negated terms produce SQL; a plain term returns an empty builder. For -cat this
            // builds: select note_guid from search_index where note_guid NOT IN (select note_guid
            // from search_index where keywords match 'cat').
            if (negated) {
                sql.append("select ");
                sql.append("note_guid");
                sql.append(" from ").append("search_index");
                sql.append(" where ").append("note_guid");
                sql.append(" NOT IN (select ").append("note_guid");
                sql.append(" from ").append("search_index");
                sql.append(" where keywords match '");
                // single quotes are doubled so the keyword stays inside the SQL string literal
                sql.append(keyword.replace("'", "''"));
                sql.append("')");
            }
        }
        return sql;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public boolean isNegated()
    {
        return negated;
    }

    public boolean isQuoted()
    {
        return quoted;
    }
}
