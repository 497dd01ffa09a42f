// Script loaded into the note viewer.
