package com.nortevo.improvegrades.logic.tutorship;

/**
 * 查看案例：StereoTeachActivity 的"查看案例"压入的立体案例列表（ExampleDetailsFragment），返回键出栈。
 */
public class SeeExampleFragment extends ExampleDetailsFragment
{
}
