/*
 * Declares the hook through which a fragment registers itself with its host activity, so the
 * activity's back-press handling can ask that fragment first.
 */
package com.garrobex;

import com.garrobex.filesharedbrowser.fragment.BaseFileSharedBrowserFragment;

public interface IFileSharedBrowserBackHandledInterface
{
    /**
     * 将事件传递给fragment
     * @param selectedFragment
     */
    void setBackHandledFragment(BaseFileSharedBrowserFragment selectedFragment);
}
