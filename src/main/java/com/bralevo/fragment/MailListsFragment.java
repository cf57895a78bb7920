package com.bralevo.fragment;

/** A contacts tab that DialActivity declares but does not show. */
public abstract class MailListsFragment extends BaseFragment {
}
