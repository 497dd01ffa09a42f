// Stands for the data-binding runtime's androidx.databinding.DataBindingComponent (the runtime AAR is
// not served; only databinding-common is). No binding adapters are declared, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
