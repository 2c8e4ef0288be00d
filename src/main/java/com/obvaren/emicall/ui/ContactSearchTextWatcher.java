/*
 * Switches the contacts screen between browsing and searching as the search text changes. Empty
 * text restores the normal adapter and click listener for the current list and hides the search
 * controls. The current list is the company list when contactType is 0, and the combined list
 * otherwise. Non-empty text swaps in the search adapter and runs findbyContasts on the whole text.
 * isSearching records which mode is active.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

final class ContactSearchTextWatcher implements TextWatcher {
    final ContactsFragment fragment;

    /**
     * 监听输入字符，在字符发生变化的时候进行取值
     *
     * @param charSeq 被监视的字符串
     * @param start   发生变化的起始位置
     * @param before  被替换的旧文本长度
     * @param count   新文本长度
     */
    public final void onTextChanged(CharSequence charSeq, int start, int before, int count) {
        // Reaching zero length, for example by deleting the last character, is the only path back
        // to browsing mode.
        if (charSeq.length() == 0) {
            fragment.isSearching = false;
            fragment.ivSearchDel.setVisibility(View.GONE);
            if (fragment.contactType == 0) {
                fragment.titleBar.setVisibility(View.VISIBLE);
                fragment.lvCompanyList.setAdapter(fragment.companyContactAdapter);
                fragment.lvCompanyList.setOnItemClickListener(fragment.companyListItemClickListener);
                fragment.companyContactAdapter.notifyDataSetChanged();
                // The letter index bar returns only for groups "0" and "-1", after fastSearch runs
                // on companyList. Every other group keeps it hidden.
                if (fragment.currentGroup.equals(String.valueOf(0)) || fragment.currentGroup.equals(String.valueOf(-1))) {
                    fragment.fastSearch(fragment.companyList);
                    fragment.showLetterView(true);
                } else
                    fragment.showLetterView(false);
            } else {
                fragment.lvContactList.setAdapter(fragment.combineContactAdapter);
                fragment.lvContactList.setOnItemClickListener(fragment.combineListItemClickListener);
                fragment.combineContactAdapter.notifyDataSetChanged();
                fragment.showLetterView(true);
            }
            fragment.tvSearchPrompt.setVisibility(View.GONE);
        } else {
            EmiSipHome.increaseSearch(String.valueOf(charSeq));
            if (fragment.contactType == 0) {
                fragment.lvCompanyList.setAdapter(fragment.searchContactAdapter);
                fragment.lvCompanyList.setOnItemClickListener(fragment.searchListItemClickListener);
            } else {
                fragment.lvContactList.setAdapter(fragment.searchContactAdapter);
                fragment.lvContactList.setOnItemClickListener(fragment.searchListItemClickListener);
            }
            fragment.ivSearchDel.setVisibility(View.VISIBLE);
            fragment.isSearching = true;
            // isHanZi is true when the first character alone lies in U+4E00 to U+9FA5, the CJK
            // Unified Ideographs block. Later characters are not checked.
            fragment.isHanZi = Pattern.matches("[\u4e00-\u9fa5]", charSeq.subSequence(0, 1));
            fragment.findbyContasts(String.valueOf(charSeq));
            fragment.titleBar.setVisibility(View.GONE);
            fragment.showLetterView(false);
        }
    }

    /**
     * Only onTextChanged reacts; this callback and afterTextChanged are left empty.
     */
    public final void beforeTextChanged(CharSequence charseq, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable text) {
    }

    ContactSearchTextWatcher(ContactsFragment mContactsFragment) {
        fragment = mContactsFragment;
    }
}
