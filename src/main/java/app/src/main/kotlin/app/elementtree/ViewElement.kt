package app.elementtree

import android.view.View

/**
 * ViewElement maps [View] in the component tree to a [path]
 */

 class ViewElement(
    private var view: View?,
    private var path: String?,
    private var name: String?,
) {
    /**
     * Becomes true only through the owner setter, not through setParentElement.
     */
    var isParentSet = false
        private set

    private val children = ArrayList<ViewElement>()
    val bounds: ElementBounds = ElementBounds()

    private var parentElement: ViewElement? = null
    private var captureAttributes: CaptureAttributes? = null
    var isSelected: Boolean = false
    private var isForceMatch: Boolean = false
    var isEnabled: Boolean = false
    var isExpanded: Boolean = false
    var isFocused: Boolean = false

    /**
     * Null assignments are ignored, so once set, the owner can't be cleared and isParentSet stays
     * true.
     */
    var owner: ViewElement? = null
        set(value) {
            if (value != null) {
                field = value
                isParentSet = true
            }
        }
    var position: Int = 0

    fun sortChildren() {
        children.sortWith(ElementAreaComparator)
    }

    fun addChild(childElement: ViewElement) {
        children.add(childElement)
    }

    /**
     * Children with a null or empty path never match, so an empty path always returns false.
     */
    fun hasChildWithPath(path: String): Boolean {
        for (i in 0 until children.size) {
            val childPath = children[i].path.orEmpty()
            if (childPath.isNotEmpty() && children[i].path == path) {
                return true
            }
        }
        return false
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside the children list.
     */
    fun getChild(position: Int): ViewElement = children[position]

    /**
     * Returns the backing list itself, so later changes to children show through it.
     */
    fun getChildren(): List<ViewElement> = children

    fun getView(): View? = view

    /**
     * Get name of this [ViewElement]
     *
     * @return [String] name
     */
    fun getName(): String? = name

    /**
     * Get parent of this [ViewElement]
     *
     * @return [ViewElement] parent
     */
    fun getParentElement(): ViewElement? = parentElement

    /** The element at the top of the tree (the screen) has no parent. */
    fun isRoot(): Boolean = parentElement == null

    fun getType(): ViewElementType = ViewElementType.of(view)

    /** True when an element above this one, below the screen, is a region. */
    fun hasRegionParent(): Boolean {
        var parent = parentElement
        while (parent != null && !parent.isRoot()) {
            if (parent.getType().isRegion()) return true
            parent = parent.parentElement
        }
        return false
    }

    /** An element inside an item of a list is best configured for the whole group of items. */
    fun prefersGroup(): Boolean {
        var element: ViewElement? = this
        while (element != null) {
            if (element.getType() == ViewElementType.LIST_ITEM) return true
            element = element.parentElement
        }
        return false
    }

    /** An input is best configured as an element: its value is captured. */
    fun prefersElement(): Boolean = getType().isInput()

    fun setParentElement(parentElement: ViewElement) {
        this.parentElement = parentElement
    }

    /**
     * Get path of this [ViewElement]
     *
     * @return [String] path
     */
    fun getPath(): String = path.orEmpty()

    fun setPath(path: String) {
        this.path = path
    }

    fun getCaptureAttributes(): CaptureAttributes? = captureAttributes

    fun setCaptureAttributes(captureAttributes: CaptureAttributes?) {
        this.captureAttributes = captureAttributes
    }

    fun setForceMatchState(force: Boolean) {
        isForceMatch = force
    }

    /**
     * A null path and a null name also count as matched.
     */
    fun isMatched(): Boolean = isForceMatch || (path == name)

    fun removeChild(child: ViewElement): Boolean = children.remove(child)

    /**
     * Removes only the first match. Because getPath maps null to "", an empty path removes the
     * first child whose path is null or empty.
     */
    fun removeChildWithPath(path: String) {
        for (i in 0 until children.size) {
            if (children[i].getPath() == path) {
                children.removeAt(i)
                return
            }
        }
    }

    fun clearChildren() {
        children.clear()
    }

    class ElementBounds {
        /**
         * Index 0 holds x and width; index 1 holds y and height.
         */
        private val origin: IntArray = IntArray(2)
        private val size: IntArray = IntArray(2)

        fun getX(): Int {
            return origin[0]
        }

        fun getY(): Int {
            return origin[1]
        }

        /**
         * Set width
         */
        fun setWidth(width: Int) {
            size[0] = width
        }

        /**
         * Set height
         */
        fun setHeight(height: Int) {
            size[1] = height
        }

        fun setX(x: Int) {
            origin[0] = x
        }

        fun setY(y: Int) {
            origin[1] = y
        }

        fun getWidth(): Int = size[0]

        fun getHeight(): Int = size[1]
    }

    /**
     * Compares two [ViewElement] objects by area of its' [View], larger areas first
     */
    private object ElementAreaComparator : Comparator<ViewElement> {

        /**
         * Sorts larger areas first; a missing view counts as area 0.
         */
        override fun compare(
            element: ViewElement,
            other: ViewElement
        ): Int =
            (other.view?.width ?: 0) * (other.view?.height ?: 0) -
                (element.view?.width ?: 0) * (element.view?.height ?: 0)
    }
}
