/*
 * Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll, which is not served
 * here: the adapter of a list names the section of each position.
 */
package com.futuremind.recyclerviewfastscroll

interface SectionTitleProvider {
    fun getSectionTitle(position: Int): String
}
