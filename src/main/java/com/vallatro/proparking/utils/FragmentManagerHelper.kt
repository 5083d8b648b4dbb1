package com.vallatro.proparking.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Keeps one fragment of each class in the container, tagged with its class name. */
class FragmentManagerHelper(private val fm: FragmentManager, private val containerId: Int) {

    fun <T : Fragment> findFragment(clazz: Class<T>): T? = clazz.cast(fm.findFragmentByTag(clazz.name))

    fun add(fragment: Fragment) {
        fm.beginTransaction().add(containerId, fragment, fragment.javaClass.name).commit()
    }

    /** Hides the fragment shown in the container, then shows (or adds) [fragment]. */
    fun switchFragment(fragment: Fragment) {
        val transaction = fm.beginTransaction()
        fm.fragments.filter { it !== fragment && it.id == containerId && !it.isHidden }.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment, fragment.javaClass.name)
        transaction.commit()
    }
}
