package id

/**
 * The view side that a [Presenter] of type [P] drives.
 */
interface View<P>
