/*
 * Lists three tab kinds: element, group and region.
 */
package popover.epic

enum class TabType {
    ELEMENT_TAB,
    GROUP_TAB,
    REGION_TAB
}
