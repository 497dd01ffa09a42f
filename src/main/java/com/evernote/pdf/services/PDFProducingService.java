/*
 * Keeps one PdfServer running for as long as the service lives. The first start creates it, and
 * each start intent that carries a URI points it at that document. It is started only when not
 * already alive and is stopped in onDestroy. Binding returns null, so clients talk to it only
 * through start intents.
 */
package com.evernote.pdf.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import pdf.server.PdfServer;

public class PDFProducingService extends Service {
  private PdfServer renderer;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    renderer.stopServer();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (renderer == null) {
      renderer = new PdfServer(this);
      renderer.setPort(85555);
    }
    // A sticky restart delivers a null intent.
    Uri data = intent != null ? intent.getData() : null;
    if (data != null) {
      renderer.setPdfUri(data);
    }
    // Later start commands reuse the running server and only update its URI.
    if (!renderer.isAlive()) {
      renderer.start();
    }
    return START_STICKY;
  }
}
