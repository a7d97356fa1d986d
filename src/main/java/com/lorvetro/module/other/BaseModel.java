package com.lorvetro.module.other;

/** 维护MVP中model接口 */
public interface BaseModel {}
