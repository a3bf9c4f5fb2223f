package com.rendavel.rating.student;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.rendavel.rating.student.operation.RatingSingleClassOption;

/**
 * Fills the fragment's @Autowired fields from its arguments, as arouter-compiler would write it.
 */
public class RatingSingleClassFragment$$ARouter$$Autowired implements ISyringe {
    @Override
    public void inject(Object target) {
        RatingSingleClassFragment substitute = (RatingSingleClassFragment) target;
        substitute.option = (RatingSingleClassOption) substitute.getArguments().getSerializable("option");
    }
}
