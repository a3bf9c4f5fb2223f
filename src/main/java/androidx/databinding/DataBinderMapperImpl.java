package androidx.databinding;

/**
 * The app's root data-binding mapper, which DataBindingUtil loads by this name; it hands on to the
 * app module's mapper and, through it, to every module's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.rendavel.training.DataBinderMapperImpl());
    }
}
