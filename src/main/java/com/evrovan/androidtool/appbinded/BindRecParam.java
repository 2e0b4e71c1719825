package com.evrovan.androidtool.appbinded;

import java.util.List;

/** Apps recommended alongside one downloaded app. */
public class BindRecParam {

    public List<BindedRecDataEntity> list;
}
