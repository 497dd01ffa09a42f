/*
 * Shows a form described by an injected request as a screen with a toolbar and one submit menu
 * item, then returns the user's answer as the activity result. onCreate injects the fields through
 * a subcomponent found for this activity, and that must happen before anything reads request,
 * viewConverter or factory. onStart builds the element views once, subscribes each text input's
 * changes into the view model, and subscribes to the view model's states. onStop clears those
 * subscriptions, so the next onStart wires them again. Each state can toggle the submit item,
 * store a response as the result, or finish the screen.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.R
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import app.component.ComponentFinder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import app.keyboard.hideSoftInput
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FormDialogRequestActivity : AppCompatActivity() {

    @Inject
    lateinit var request: FormDialogRequest

    @Inject
    lateinit var viewConverter: FormElementConverter

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Caches the view model so the provider lookup and the lifecycle observer registration happen
     * once per activity instance. The first access must come after injection, because factory is
     * lateinit and would throw before then.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<FragmentActivity, FormDialogRequestViewModel> {
        private var cachedViewModel: FormDialogRequestViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FormDialogRequestViewModel {
            return cachedViewModel ?: ViewModelProviders.of(thisRef, factory).get(FormDialogRequestViewModel::class.java).also {
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                cachedViewModel = it
            }
        }
    }

    private val viewModel by viewModelDelegate

    private val disposables = CompositeDisposable()

    /**
     * Mirrors the allowSubmit value of the last state and is read by onPrepareOptionsMenu. It
     * starts false, so submit stays disabled until the first state arrives.
     */
    private var allowToSubmit = false

    companion object {
        @JvmStatic
        fun createIntent(context: Context, formDialogRequest: FormDialogRequest): Intent {
            return Intent(context, FormDialogRequestActivity::class.java).apply {
                putFormDialogRequest(formDialogRequest)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first, because request is read a few lines below.
        ComponentFinder.findComponent(this, FormDialogRequestComponentProvider::class.java).componentBuilder().setActivity(this).build().inject(this)
        setContentView(R.layout.ce_activity_save_as_template)
        with(findViewById<Toolbar>(R.id.ce_save_toolbar)) {
            title = request.titleText
            setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ce_save_template_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The first menu item is treated as the submit action, and its enabled flag and label come
        // from allowToSubmit and the request.
        menu.getItem(0)?.let {
            it.isEnabled = allowToSubmit
            it.title = request.submitText
        }
        return true
    }

    /**
     * Every selected item counts as a submit; the navigation button is handled by the toolbar
     * listener instead.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        viewModel.accept(FormDialogRequestUiEvent.Submit)
        return true
    }

    override fun onStart() {
        super.onStart()
        val container = findViewById<LinearLayout>(R.id.form_input_container)
        // The views outlive stop and start, so elements are added only on the first start.
        // Subscriptions are rebuilt each time because onStop clears them.
        if (container.childCount == 0) {
            viewConverter.addElements(this, request.formElements, findViewById<LinearLayout>(R.id.form_input_container))
        }
        val editTexts = findViewById<LinearLayout>(R.id.form_input_container)
        // The child at index 0 takes focus. Each text input's changes become TextChanged events
        // carrying its id and current text, and they feed the view model.
        editTexts?.apply {
            (0 until childCount)
                .asSequence()
                .map { index -> getChildAt(index).apply { if (index == 0) requestFocus() } }
                .filterIsInstance<FormDialogTextInput>()
                .map { formElement -> formElement.observeTextChanges().map { FormDialogRequestUiEvent.TextChanged(formElement.id, formElement.inputText) }.subscribe(viewModel) }
                .forEach { disposable -> disposables += disposable }
        }
        disposables += viewModel.states()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (allowToSubmit != state.allowSubmit) {
                    allowToSubmit = state.allowSubmit
                    invalidateOptionsMenu()
                }
                // The result is stored before finish, so the caller receives it.
                state.response?.let { saveResult(it) }
                if (state.close) {
                    finish()
                }
            }
    }

    override fun onPause() {
        hideSoftInput()
        super.onPause()
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the composite usable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    /**
     * The code always reports RESULT_OK; whether the form was submitted or cancelled travels
     * inside the response.
     */
    private fun saveResult(response: FormDialogResponse) {
        val responseIntent = Intent().apply {
            putFormDialogResponse(response)
        }
        setResult(Activity.RESULT_OK, responseIntent)
    }
}
