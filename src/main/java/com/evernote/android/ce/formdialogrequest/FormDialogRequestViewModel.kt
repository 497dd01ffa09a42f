package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

internal class FormDialogRequestViewModel(private val request: FormDialogRequest) : ObservableViewModel<FormDialogRequestState, FormDialogRequestUiEvent>() {

    override fun onCreated() {
        // One stream per text input, seeded with its initial value so combineLatest emits at once.
        // Repeated texts are dropped. With no text inputs a single placeholder source is used,
        // which yields an empty map.
        val perFieldSubject = Observable.combineLatest(request
            .formElements
            .filterIsInstance<FormDialogElementTextInput>()
            .map { input ->
                getEventObservable()
                    .ofType(FormDialogRequestUiEvent.TextChanged::class.java)
                    .filter { it.id == input.id }
                    .distinctUntilChanged()
                    .startWith(FormDialogRequestUiEvent.TextChanged(input.id, input.initialValue))
            }
            .ifEmpty { listOf<Observable<out Any>>(Observable.just(Unit)) }) { observables -> observables.filterIsInstance<FormDialogRequestUiEvent.TextChanged>().associate { text -> text.id to Element(text.text) } }
        // Submit maps to true, seeded with false. That flag becomes both the close flag and the
        // SUBMITTED/CANCELLED result.
        val combineLatest = Observable.combineLatest(getEventObservable().ofType(FormDialogRequestUiEvent.Submit::class.java).map { true }.startWith(false), perFieldSubject,
            BiFunction<Boolean, Map<String, Element>, FormDialogRequestState> { clicked, data ->
                FormDialogRequestState(FormDialogResponse(request.correlationId, if (clicked) FormSubmitResult.SUBMITTED else FormSubmitResult.CANCELLED, data), clicked, shouldAllowToSubmit(data))
            })
            // states are debounced by 200 ms, except a closing state, which passes at once
            .debounce { state -> if (state.close) Observable.empty<Long>() else Observable.timer(200, TimeUnit.MILLISECONDS) }
            // once a state closes the dialog, it is kept for all later emissions
            .scan({ previous, new -> if (previous.close) previous else new })
        combineLatest.bindState()
    }

    /**
     * Only an explicit isRequired == false makes a field optional. A missing value counts as
     * empty.
     */
    private fun shouldAllowToSubmit(values: Map<String, Element>): Boolean {
        return request.formElements.asSequence().filterIsInstance<FormDialogElementTextInput>().all {
            it.isRequired == false || values[it.id]?.value?.isNotEmpty() ?: false
        }
    }
}
