// Stands for the app-level androidx.databinding.DataBinderMapperImpl that the data-binding compiler
// generates: it merges the modules' mappers (found by name, as the modules are compiled with the app).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String[] MODULE_MAPPERS = {
        "com.obnevio.bindmobile.DataBinderMapperImpl",
        "com.obnevio.selroria.DataBinderMapperImpl",
        "com.obnevio.filterimage.DataBinderMapperImpl",
        "com.evernote.android.multishotcamera.DataBinderMapperImpl",
        "com.obnevio.scannable.DataBinderMapperImpl",
    };

    DataBinderMapperImpl() {
        for (String name : MODULE_MAPPERS) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // A module that is not in the build binds nothing.
            }
        }
    }
}
