/*
 * Builds editor commands as JavaScript strings. A CeCommand names the editor command, and the
 * builder turns optional data into an argument. It then wraps an EN.execCommand or EN.query* call
 * in a noteEditor callback that carries a freshly drawn id, so the page can report which command
 * finished or answered. The resulting JavascriptCommand keeps the built script (through
 * JavascriptCommandBase), the command and the raw data. Its toString hides the data for commands
 * marked sensitive.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.JsonBuilder;
import com.evernote.util.ServiceLocator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptCommand extends JavascriptCommandBase {
    /**
     * Collects a command and optional data; every build method draws a new id, so building one
     * builder twice yields two commands with different ids.
     */
    public static class JavascriptCommandBuilder {
        private CeCommand ceCommand;
        private Object data = null;
        /**
         * When true, String data goes into the script as-is instead of being JSON-quoted; only
         * setRawData sets it.
         */
        private boolean rawString = false;

        /**
         * Null is rejected here, so the build methods can call ceCommand without checks.
         */
        public JavascriptCommandBuilder(CeCommand ceCommand2) {
            if (ceCommand2 != null) {
                this.ceCommand = ceCommand2;
                return;
            }
            throw new IllegalArgumentException("ceCommand can't be null");
        }

        /**
         * Turns data into the script argument. Null gives null, so formatCall emits a call with
         * only the command name. A JsonBuilder gives its built JSON text, and any other non-String
         * gives toString(), so Integer 3 becomes 3.
         */
        private String toArgument() {
            String argument = null;
            Object data = this.data;
            if (data == null) {
                return null;
            }
            if (data instanceof JsonBuilder) {
                return ((JsonBuilder) data).build().toString();
            }
            if (!(data instanceof String)) {
                return data.toString();
            }
            String text = (String) data;
            // Example: the text a"b becomes the JavaScript literal "a\"b" when quoted, but raw
            // mode pastes it verbatim, so raw data must already be valid script.
            if (this.rawString) {
                argument = text;
            } else {
                argument = JSONObject.quote(text);
            }
            return argument;
        }

        /**
         * Example: BOLD with no data and id 5 gives
         * EN.execCommand('bold');noteEditor.commandExecuted(5); so the completion callback follows
         * the command in the same script.
         */
        public JavascriptCommand buildExec() {
            int id = BaseCommand.idSource.getAndIncrement();
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "%s;noteEditor.commandExecuted(%d);", new Object[]{this.ceCommand.jsExec(toArgument()), Integer.valueOf(id)}), id);
        }

        /**
         * Unlike buildExec, the query result is passed in as the second argument, e.g.
         * noteEditor.commandEnabled(5, EN.queryCommandEnabled('bold'));
         */
        public JavascriptCommand buildEnabledQuery() {
            int id = BaseCommand.idSource.getAndIncrement();
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.commandEnabled(%d, %s);", new Object[]{Integer.valueOf(id), this.ceCommand.jsQueryCommandEnabled(toArgument())}), id);
        }

        /**
         * Same shape as buildEnabledQuery, but reports EN.queryCommandState through
         * noteEditor.sendState.
         */
        public JavascriptCommand buildStateQuery() {
            int id = BaseCommand.idSource.getAndIncrement();
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.sendState(%d, %s);", new Object[]{Integer.valueOf(id), this.ceCommand.jsQueryState(toArgument())}), id);
        }

        /**
         * Reports EN.queryCommandValue through noteEditor.sendData, with the id first.
         */
        public JavascriptCommand buildValueQuery() {
            int id = BaseCommand.idSource.getAndIncrement();
            return new JavascriptCommand(this.data, this.ceCommand, String.format(Locale.US, "noteEditor.sendData(%d, %s);", new Object[]{Integer.valueOf(id), this.ceCommand.jsQueryValue(toArgument())}), id);
        }

        /**
         * Clears rawString, so whichever of setData and setRawData is called last decides both the
         * data and whether a String gets quoted.
         */
        public JavascriptCommandBuilder setData(Object data) {
            this.rawString = false;
            this.data = data;
            return this;
        }

        public JavascriptCommandBuilder setRawData(String rawData) {
            this.rawString = true;
            this.data = rawData;
            return this;
        }
    }

    /**
     * Maps each editor command to the name used in the script; most names are literals, while the
     * last six come from CeEventKt.messageId applied to event classes.
     */
    public enum CeCommand {
        ACTIVATE_APP("activateapp"),
        ENML("enml"),
        RTE_CONTENT("rte.content"),
        NOTE("note"),
        ENV("env"),
        RTE_CHANGES("rte.changes"),
        FIND("find"),
        COUNT("count"),
        ACCENTUATE("accentuate"),
        STATS("stats"),
        ACTIVE("content.active"),
        DELETE("rte.delete"),
        MARGIN("margin"),
        BOLD("bold"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        HIGHLIGHT("highlight"),
        SUPERSCRIPT("superscript"),
        SUBSCRIPT("subscript"),
        STRIKETHROUGH("strikethrough"),
        INDENT("indent"),
        INSERT_HTML("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK("insertlinebreak"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_PARAGRAPH("insertparagraph"),
        INSERT_TODO("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        OUTDENT("outdent"),
        RESOURCES("resources"),
        UNDERLINE("underline"),
        CREATE_LINK("createlink"),
        PASTE("paste"),
        RTE_INSERT_TEXT("rte.inserttext"),
        SIMPLE_TEXT("simpletext"),
        REDO("content.redo"),
        UNDO("content.undo"),
        FOCUS("focus"),
        RTE_FOCUS("rte.focus"),
        BLUR("rte.blur"),
        EDITABLE("editable"),
        CRYPT("crypt"),
        REFRESH_RICHLINKS("richlinks.refresh"),
        AUTH_TOKEN("authtoken"),
        OPTION_SELECTED("richlinks.optionselected"),
        CACHED_DATA("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink"),
        CREATE_TEMPLATE(CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY(CeEventKt.messageId(CreateSummaryCeEvent.class)),
        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG(CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class));
        
        /**
         * Subset of sensitiveCommands that may be logged while content logging is on; it holds
         * only RTE_CONTENT.
         */
        private static final Set<CeCommand> exemptCommands;
        /**
         * Commands whose data and script toString leaves out; it is unmodifiable and filled once
         * in the static block, after every constant exists.
         */
        private static final Set<CeCommand> sensitiveCommands;
        private final String jsCommandName;

        static {
            // The anonymous HashSet subclass adds its members in an instance initializer before
            // the set is wrapped read-only.
            sensitiveCommands = Collections.unmodifiableSet(new HashSet<CeCommand>() {
                {
                    add(AUTH_TOKEN);
                    add(CACHED_DATA);
                    add(CREATE_LINK);
                    add(RTE_CONTENT);
                    add(CREATE_NEW_DRIVE_LINK);
                    add(CRYPT);
                    add(PASTE);
                    add(RTE_INSERT_TEXT);
                    add(SIMPLE_TEXT);
                    add(INSERT_HTML);
                    add(ACCENTUATE);
                    add(NOTE);
                    add(ENML);
                    add(FIND);
                }
            });
            exemptCommands = Collections.unmodifiableSet(new HashSet<CeCommand>() {
                {
                    add(RTE_CONTENT);
                }
            });
        }

        private CeCommand(String jsCommandName) {
            this.jsCommandName = jsCommandName;
        }

        /**
         * Example: BOLD with null args gives EN.execCommand('bold'), and with args "x" it gives
         * EN.execCommand('bold', "x"). The command name sits inside single quotes without
         * escaping.
         */
        private String formatCall(String function, String args) {
            if (args == null) {
                return String.format(Locale.US, "EN.%s('%s')", new Object[]{function, this.jsCommandName});
            }
            return String.format(Locale.US, "EN.%s('%s', %s)", new Object[]{function, this.jsCommandName, args});
        }

        /**
         * Example: {BOLD, ITALIC} becomes ["bold","italic"], and an empty array gives [].
         */
        public static String toCommandList(@NonNull CeCommand[] ceCommands) {
            JSONArray jsonArray = new JSONArray();
            for (CeCommand ceCommand : ceCommands) {
                jsonArray.put(ceCommand.jsCommandName);
            }
            return jsonArray.toString();
        }

        String jsExec(String args) {
            return formatCall("execCommand", args);
        }

        String jsQueryCommandEnabled(String args) {
            return formatCall("queryCommandEnabled", args);
        }

        String jsQueryState(String args) {
            return formatCall("queryCommandState", args);
        }

        String jsQueryValue(String args) {
            return formatCall("queryCommandValue", args);
        }

        /**
         * A command counts as on when its name is missing from the object or maps to true. For
         * BOLD, {} gives true and {"bold":false} gives false; a value optBoolean can't read as
         * true also gives false.
         */
        public boolean isOn(@NonNull JSONObject jSONObject) throws JSONException {
            return !jSONObject.has(this.jsCommandName) || jSONObject.optBoolean(this.jsCommandName);
        }

        // Exempt commands stop being sensitive when content logging is enabled.
        public boolean isSensitive() {
            // With content logging off, every member of sensitiveCommands is sensitive; with it
            // on, only RTE_CONTENT drops out.
            return sensitiveCommands.contains(this) && (!ServiceLocator.features().isContentLoggingEnabled() || !exemptCommands.contains(this));
        }
    }

    private final CeCommand ceCommand;

    /**
     * The builder's original data, kept only for toString; it may be null.
     */
    private final Object data;

    /**
     * commandName is the full built script, which JavascriptCommandBase hands back from toScript.
     */
    protected JavascriptCommand(Object data, CeCommand ceCommand, String commandName, int id) {
        super(commandName, id);
        this.ceCommand = ceCommand;
        this.data = data;
    }

    /**
     * Non-sensitive commands log their data and script. Sensitive ones log only the id and
     * command, except RTE_CONTENT with JsonBuilder data, whose content string is replaced by its
     * length.
     */
    @Override
    public String toString() {
        String prefix = "CeJavascriptCommand(" + getId() + "): ceCommand=" + this.ceCommand;
        if (!this.ceCommand.isSensitive()) {
            return prefix + ", data='" + this.data + "', " + toScript();
        }
        Object data = this.data;
        if (this.ceCommand != CeCommand.RTE_CONTENT || !(data instanceof JsonBuilder)) {
            return prefix;
        }
        try {
            JSONObject json = ((JsonBuilder) data).build();
            // Example: a content value of hello is logged as 5, so the note text itself stays out
            // of the log while the other keys remain visible.
            if (json.has("content")) {
                int length = json.getString("content").length();
                json.remove("content");
                json.put("content", length);
            }
            return prefix + ", data='" + json;
        } catch (JSONException e) {
            return prefix;
        }
    }
}
