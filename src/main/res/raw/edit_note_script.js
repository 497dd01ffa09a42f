// Script loaded into the note editor.
