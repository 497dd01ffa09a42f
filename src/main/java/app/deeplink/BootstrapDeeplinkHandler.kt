package app.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.client.BootstrapHelper
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import app.logging.LogForest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import startup.LaunchState
import java.io.BufferedWriter
import java.io.FileWriter
import java.util.concurrent.TimeUnit

internal object BootstrapDeeplinkHandler {
  private fun handleBootstrapDeeplink(uri: Uri) {
    // URIs without this prefix are ignored silently.
    if (uri.toString().startsWith("scannable://openWithBoots7rap")) {
      val context = Evernote.getAppContext()
      try {
        // The query value is Base64 text without line wraps. If it decodes to an empty string, the
        // fixed default URL is used instead.
        val serviceUrl =
          String(Base64.decode(uri.getQueryParameter("serviceUrl"), Base64.NO_WRAP))
            .ifEmpty { "https://app.notes.example" }
        val bootstrapFile = TestPreferenceActivity.getBootstrapFile(context)
        if (bootstrapFile != null && !bootstrapFile.exists()) {
          bootstrapFile.createNewFile()
        }
        val oldBootstrapUrl = BootstrapHelper.loadBootstrap().getIntlServerUrl() ?: ""
        if (LogForest.isLoggable(Log.INFO, null)) {
          LogForest.log(Log.INFO, null, null, "handleBoots7rapDeeplink oldServiceUrl=$oldBootstrapUrl,serverUrl from deeplink=$serviceUrl")
        }
        // Only a changed URL triggers work, so opening the same deeplink again leaves the file and
        // the session untouched.
        if (serviceUrl != oldBootstrapUrl) {
          // With an active account the file is written twice: once immediately below, and again
          // after logout once the landing screen appears.
          if (ServiceLocator.accountManager().hasActiveAccount()) {
            logOutIfLoggedIn()
            scheduleBootstrap(serviceUrl)
          }
          writeBootstrapInfo(serviceUrl)
        }
      } catch (throwable: Exception) {
        throwable.printStackTrace()
        ToastUtils.showLongText("切换测试环境失败！error:${throwable.message}")
      }
    }
  }

  private fun isLandingActivityShown() = when (val activity = ServiceLocator.visibility().activity) {
    null -> false
    else -> activity is LandingActivityV7
  }

  private fun logOutIfLoggedIn() {
    if (ServiceLocator.accountManager()
        .hasActiveAccount()
    ) {
      val logOutIntent = Intent().apply {
        action = "com.obnevio.scannable.action.LOG_OUT"
      }
      ServiceLocator.accountManager().putAccountIntentExtra(
        logOutIntent, ServiceLocator.accountManager().getActiveOrDefault()
      )
      EvernoteService.enqueueIntent(logOutIntent)
    }
  }

  private fun scheduleDeeplink(schemeUri: Uri) {
    handleBootstrapDeeplink(schemeUri)
    Evernote.onDeepLink(ServiceLocator.accountManager().getActiveOrDefault())
  }

  private fun scheduleBootstrap(serviceUrl: String) {
    scheduleBootstrapRetry(serviceUrl, count = 0)
  }

  private fun scheduleBootstrapRetry(serviceUrl: String, count: Int) {
    // Each attempt waits 300 ms on the main thread before checking. The timer's tick value is
    // passed along but never read.
    Observable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe {
      retryBootstrap(count, serviceUrl, it)
    }
  }

  // 等待登录页出现后再写入，最多重试 5 次
  private fun retryBootstrap(count: Int, serviceUrl: String, it: Long?) {
    // Trace: attempts run with count 0 through 5, so the screen is checked six times over about
    // 1.8 s. If it never appears, this path writes nothing.
    if (!isLandingActivityShown()) {
      if (count < 5) {
        scheduleBootstrapRetry(serviceUrl, count + 1)
      }
    } else {
      writeBootstrapInfo(serviceUrl)
    }
  }

  private fun writeBootstrapInfo(serviceUrl: String) {
    val context = Evernote.getAppContext()
    val file = TestPreferenceActivity.getBootstrapFile(context)
    if (file != null && !file.exists()) {
      file.createNewFile()
    }
    // The same URL goes under both the china and intl keys, so either region reads the new server.
    val content = """
            {
            "china":"$serviceUrl",
            "intl":"$serviceUrl"
            
            }
            """.trimIndent()
    // Requires getBootstrapFile to have returned a file. FileWriter replaces any previous
    // contents.
    val bootstrapFile = file!!.absoluteFile
    val bootstrapFileWriter = FileWriter(bootstrapFile)
    val bw = BufferedWriter(bootstrapFileWriter)
    bw.write(content)
    bw.close()
    // The reload request is sent only after the writer is closed, so the service sees the complete
    // file.
    EvernoteService.enqueueIntent(
      Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO")
    )
  }

  fun isBootstrapUrl(schemeUrl: String) =
    if (TextUtils.isEmpty(schemeUrl)) {
      false
    } else {
      schemeUrl.startsWith("scannable://openWithBoots7rap")
    }

  @RequiresApi(Build.VERSION_CODES.CUPCAKE)
  fun openBootstrapDeeplink(schemeUri: Uri) {
    if (schemeUri.toString().startsWith("scannable://openWithBoots7rap")) {
      LaunchState.relaunchedFromDeeplink = true

      val context = Evernote.getAppContext()
      // Bringing the launch activity up first, then waiting 500 ms before handling the URI, gives
      // the app time to start.
      val intentForPackage =
        context.packageManager.getLaunchIntentForPackage(context.packageName)
      context.startActivity(intentForPackage)
      Handler(Looper.getMainLooper()).postDelayed({
        scheduleDeeplink(schemeUri)
      }, 500)
    }
  }
}
