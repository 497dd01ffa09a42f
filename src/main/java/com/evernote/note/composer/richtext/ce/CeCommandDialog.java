/*
 * Shows a dialog where a command name and an argument string are typed in; the positive button
 * turns them into a command builder for a registered listener. The name field autocompletes from
 * every CeCommand value, sorted by name. An invalid name shows a toast and stops the run.
 * Arguments become a JSON object when they parse as one and a plain string otherwise. With no
 * listener set, the button does nothing.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.util.ToastUtils;
import app.scan.ContextUtilsKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CeCommandDialog extends EnDialogFragment<BetterFragmentActivity>
{
    private CommandListener listener;

    private AutoCompleteTextView commandInput;
    private EditText argumentsInput;

    /**
     * Sorts a fresh copy of the enum values alphabetically by toString so suggestions appear in
     * name order; the fixed-size list from Arrays.asList can still be sorted in place.
     */
    private ArrayAdapter<JavascriptCommand.CeCommand> createCommandAdapter()
    {
        List<JavascriptCommand.CeCommand> commands = Arrays.asList(JavascriptCommand.CeCommand.values());
        Collections.sort(commands, new Comparator<JavascriptCommand.CeCommand>()
        {
            @Override
            public int compare(JavascriptCommand.CeCommand lhs, JavascriptCommand.CeCommand rhs)
            {
                return lhs.toString().compareTo(rhs.toString());
            }
        });
        ArrayAdapter<JavascriptCommand.CeCommand> adapter = new ArrayAdapter<JavascriptCommand.CeCommand>(activity, android.R.layout.simple_spinner_item, commands);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    protected void runCommand()
    {
        // Without a listener nothing would receive the builder, so the input is not even
        // validated.
        if (listener == null) {
            return;
        }

        // Validate command
        String commandString = commandInput.getText().toString();
        JavascriptCommand.CeCommand command = null;
        try {
            // valueOf needs the exact constant name, case included; a partial or lowercase entry
            // throws and ends the run with a toast.
            command = JavascriptCommand.CeCommand.valueOf(commandString);
        } catch (IllegalArgumentException e) {
            ToastUtils.showText("Invalid command", Toast.LENGTH_SHORT);
            return;
        }

        // Capture arguments
        String arguments = argumentsInput.getText().toString();
        JavascriptCommand.JavascriptCommandBuilder builder = new JavascriptCommand.JavascriptCommandBuilder(command);
        // For example {"level":2} is sent as a JSONObject, while bold or an empty field fails to
        // parse and is sent as the raw string.
        try {
            builder.setData(new JSONObject(arguments));
        } catch (JSONException e) {
            builder.setData(arguments);
        }

        listener.onCommand(builder);
    }

    /**
     * Returns the dialog itself so the listener can be set in a call chain.
     */
    public CeCommandDialog setCommandListener(CommandListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ce_command, null);
        commandInput = (AutoCompleteTextView) dialogView.findViewById(R.id.ce_command_name);
        commandInput.setAdapter(createCommandAdapter());
        argumentsInput = (EditText) dialogView.findViewById(R.id.ce_command_arguments);

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setView(dialogView)
            .setTitle("Run arbitrary CE command")
            .setPositiveButton("Run command", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    runCommand();
                }
            })
            .create();

        // The dialog is shown before its button is fetched, since AlertDialog creates its buttons
        // only when shown; getButton would return null before that.
        dialog.show();

        // Colours the positive button from a theme attribute of the hosting activity.
        int textColor = ContextUtilsKt.getThemeColor(activity, R.attr.dialogBoxButton);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);

        return dialog;
    }

    public interface CommandListener
    {
        void onCommand(JavascriptCommand.JavascriptCommandBuilder command);
    }
}
