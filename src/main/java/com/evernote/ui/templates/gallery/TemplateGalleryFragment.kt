/*
 * Runs the template gallery UI, where a web-based template app talks to native Android through a
 * JavaScript bridge. Setup runs in a fixed order. onCreate builds a dependency component from the
 * NoteData argument and injects the factory and parser. onViewCreated attaches the web view and
 * obtains the bridge, and onStart links the bridge to the view model in both directions. Bridge
 * messages and errors flow into TemplateGalleryViewModel, whose emitted actions return to
 * handleViewEvent to open links, show dialogs or popups, or finish with a result. Answers from
 * those dialogs and popups go back to the template app over matching response channels on the same
 * bridge.
 */
package com.evernote.ui.templates.gallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import app.alert.ConfirmAlertListener
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ce.bridge.ConfirmAlertResponseChannel
import com.evernote.ce.bridge.FormDialogResponseChannel
import com.evernote.ce.bridge.OptionsPopupResponseChannel
import app.component.ComponentFinder
import com.obnevio.scannable.R
import io.reactivex.rxkotlin.plusAssign
import com.obnevio.scannable.util.extensions.withArguments
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_template_gallery.*
import android.util.Log
import app.logging.LogForest
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class TemplateGalleryFragment : Fragment(), DialogResultListener, ConfirmAlertListener {
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    @Inject
    lateinit var eventParser: CeJavascriptEventParser

    // Created lazily from the injected factory; the view model is tied to this fragment's lifecycle
    private val viewModel: TemplateGalleryViewModel by object : ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {
        private var cached: TemplateGalleryViewModel? = null

        // Only the first read builds the view model and adds the lifecycle observer, so later
        // reads return the cached instance without registering a second observer. The first read
        // must come after onCreate's injection, since factory is lateinit.
        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel {
            if (cached == null) {
                val model = ViewModelProviders.of(thisRef, factory).get(TemplateGalleryViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                cached = model
            }
            return cached!!
        }
    }
    private lateinit var component: TemplateGalleryComponent
    private lateinit var bridge: CeJsBridgeAdapter
    private lateinit var actionNotificationPipeline: ActionNotificationPipeline

    private val startDisposables = CompositeDisposable()
    private val viewDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a NoteData argument no component is built and nothing is injected, so component,
        // factory and eventParser stay uninitialized for the later lifecycle steps that use them.
        arguments?.getParcelable<NoteData>(ARG_NOTE_DATA)?.let { noteData ->
            component = with(ComponentFinder.getFromFragment(this, TemplateGalleryComponentFactory::class.java).create()) {
                context(this@TemplateGalleryFragment)
                noteData(noteData)
                build()
            }.also { it.injectFragment(this) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_template_gallery, container, false)

    override fun onDestroyView() {
        viewDisposables.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Bind events from web view ang pass them to view model
        startDisposables += Observable
            .merge(bridge.messages, bridge.errors)
            .map { GalleryEventWrapper.HandleJsRequest(it) }
            .subscribe(viewModel)

        // Consume view events from view model
        startDisposables += viewModel.states()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleViewEvent(event.ceAction) }
    }

    override fun onStop() {
        // clear() disposes both subscriptions but keeps the container usable, so the next onStart
        // can add fresh ones.
        startDisposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        component.view().apply {
            // Attaches the template web view to its container and initializes it with the view
            // model's JS init data. The bridge adapter obtained here is used by onStart and by
            // every response dispatch below.
            attach(templates_web_view_container)
            initialize(viewModel.buildJsInitData(false))
            bridge = bridge().adapter()
            lifecycle.addObserver(bridge)
        }

        // Bind action notifications from the template app as Snackbar messages
        actionNotificationPipeline = ActionNotificationPipeline(SnackbarActionNotificationFactory(view))
        // Snackbars are created against this fragment's root view, and the responses to them go to
        // ActionResponseConsumer on the main thread.
        actionNotificationPipeline.observeResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ActionResponseConsumer(this))

        // The safe call leaves the navigation button without a listener when the layout has no
        // toolbar.
        template_gallery_toolbar?.setNavigationOnClickListener(NavigationClickListener())
    }

    /**
     * Forward form dialog result to the template app; see [handleViewEvent] for the initial request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        // 521 is the same request code that handleViewEvent uses to launch the form dialog, so
        // only that result is parsed and dispatched. A result without the response extra sends
        // nothing.
        521 -> {
            data?.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")?.let {
                bridge.dispatch(FormDialogResponseChannel, eventParser.toMessage(it)).subscribe()
            }
            // The explicit Unit gives this branch the same type as the else branch, since let
            // yields a nullable value.
            Unit
        }
        else -> {
            // Any other request code is logged and handed to the superclass.
            LogForest.log(Log.DEBUG, null, null, "Unrecognized requestCode :: $requestCode")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Forward options popup result to the template app; see [handleViewEvent] for the initial interaction
     */
    override fun onOptionsPopupResult(dialogId: String, option: OptionsPopupOption) {
        bridge.dispatch(OptionsPopupResponseChannel, eventParser.toMessage(OptionsPopupResponse(dialogId, option.id))).subscribe()
    }

    /**
     * Forward confirm alert result to the template app; see [handleViewEvent] for the initial interaction
     */
    override fun onConfirmAlert(dialogId: String, result: ConfirmAlertResult) {
        bridge.dispatch(ConfirmAlertResponseChannel, eventParser.toMessage(ConfirmAlertResponse(dialogId, result))).subscribe()
    }

    // handle user intents from TemplateGalleryViewModel
    private fun handleViewEvent(event: GalleryViewEvent.CeAction) {
        when (event) {
            is GalleryViewEvent.CeAction.OpenLink -> try {
                startActivity(
                    Intent(Intent.ACTION_VIEW, event.url).apply {
                        putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                    }
                )
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, R.string.browser_unavailable, Toast.LENGTH_LONG).show()
            }
            is GalleryViewEvent.CeAction.ShowOptionsPopup -> event.request.let { request ->
                TemplateOptionsBottomDialogFragment().apply {
                    withArguments(
                        "SI_CORRELATION_ID_KEY" to request.correlationId,
                        "SI_OPTIONS_KEY" to request.options
                    )
                }.show(childFragmentManager, "template_options_bottom_dialog")
            }
            is GalleryViewEvent.CeAction.ShowFormDialog -> event.request.let { request ->
                activity?.let {
                    startActivityForResult(
                        FormDialogRequestActivity.createIntent(it, request),
                        521
                    )
                }
            }
            is GalleryViewEvent.CeAction.ActivateApp -> {
                // Only an activation of the CE app ends the gallery, and activations of other apps
                // are ignored. The event is stored as the activity result, which the caller reads
                // back through getActivateAppEvent.
                if (event.event.app == CeApp.CE) {
                    (activity as? TemplateGalleryActivity)?.run {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra(
                                TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP,
                                event.event
                            )
                        })
                    }
                    // finish runs even when the host is not a TemplateGalleryActivity, and then no
                    // result is set.
                    activity?.finish()
                }
            }
            is GalleryViewEvent.CeAction.ShowActionNotification ->
                actionNotificationPipeline.showRequest(event.request)
            is GalleryViewEvent.CeAction.ShowConfirmAlert -> event.request.let { request ->
                ConfirmAlertDialogFragment().apply {
                    withArguments("SI_REQUEST_KEY" to request)
                }.show(childFragmentManager, "confirm_alert_dialog")
            }
            GalleryViewEvent.CeAction.NoCeActions -> Unit
        }
    }

    companion object {
        /**
         * startTemplateGallery launches the gallery activity with this code.
         */
        const val REQUEST_CODE = 1002
        const val ARG_NOTE_DATA = "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA"

        // exposed for utility
        internal fun TemplateGalleryFragment.getBridge() = bridge
    }

    private inner class NavigationClickListener : View.OnClickListener {
        /**
         * The toolbar's navigation button acts as a back press on the host activity.
         */
        override fun onClick(view: View) =
            requireActivity().onBackPressed()
    }
}
