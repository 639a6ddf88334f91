package androidx.databinding;

/**
 * The mapper the data-binding runtime loads by name (DataBindingUtil); it hands every layout on to
 * the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new pl.rendator.rendator.DataBinderMapperImpl());
  }
}
