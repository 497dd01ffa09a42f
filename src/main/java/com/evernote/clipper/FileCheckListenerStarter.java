package com.evernote.clipper;

/**
 * Once the page's DOM is ready, loads the clipper's script libraries into the page, in order,
 * off the UI thread (the files are read here; the web view gets them on the handler).
 */
public class FileCheckListenerStarter extends Thread {

    private final BackgroundWebClipper clipper;

    public FileCheckListenerStarter(BackgroundWebClipper clipper) {
        this.clipper = clipper;
    }

    @Override
    public void run() {
        for (String lib : clipper.getJsLibFiles()) {
            clipper.loadJavascriptLib(lib, new StringBuilder());
        }
    }
}
