/*
 * Sends a heartbeat message to the server every 30 seconds through the given MessageSender.
 * start() builds one interval pipeline, subscribes to it and keeps its Disposable. Each tick is
 * handled on the io scheduler, and it only sends a message when the network is reachable.
 */
package scanner.heartbeat

import com.evernote.Evernote
import com.evernote.ui.helper.AppHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.Observable
import io.reactivex.Observer
import sender.MessageSender
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class HeartBeatPresenter(private val view: MessageSender) : AnkoLogger {

    private var heartBeatObservable: Observable<Long>? = null
    private var heartBeatSubscription: Disposable? = null

    fun start() {
        // The null check keeps repeated start() calls from creating a second timer, so only one
        // heartbeat pipeline runs per presenter.
        if (heartBeatObservable == null) {
            // interval emits its first tick after one full 30-second period, not at once.
            heartBeatObservable = Observable
                .interval(30, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .filter {
                    return@filter true
                }
                .subscribeOn(AndroidSchedulers.mainThread())

            heartBeatObservable?.subscribe(object : Observer<Long> {

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    heartBeatSubscription = d
                }

                override fun onNext(t: Long) {
                    if (!AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                        info { "heartBeat onNext" }
                        val sendData = JsonObject()
                        // The payload is the JSON {"type":"-1"}, with the type given as a string.
                        sendData.addProperty("type", "-1")
                        view.sendMessageToServer(Gson().toJson(sendData))
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
        }
    }

    fun stop() {
    }

}
