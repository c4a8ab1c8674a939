package app.config2;

import androidx.camera.core.impl.j0_2;
import androidx.camera.core.impl.k1_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of CustomerInteractionData built on k1_2. Its collectors gather each element's four
 * j0_2 values.
 */
public final class ConfigCollection extends k1_2<CustomerInteractionData>
{
    /**
     * Elements are passed to a() in argument order. With no arguments the collection starts empty.
     */
    public ConfigCollection(final CustomerInteractionData... array) {
        this.a(Arrays.<CustomerInteractionData>asList(array));
    }
    
    public static ConfigCollection empty() {
        return new ConfigCollection();
    }
    
    /**
     * The copy is built from empty() and given the result of c(), so it is a ConfigCollection and
     * not a bare k1_2.
     */
    @Override
    public k1_2<CustomerInteractionData> clone() {
        final k1_2<CustomerInteractionData> empty = empty();
        empty.a(this.c());
        return empty;
    }
    
    public ConfigCollector createCollector() {
        return new ConfigCollector(this.c());
    }
    
    public static final class ConfigCollector
    {
        private final List<CustomerInteractionData> children;
        
        /**
         * Copies the given elements into a list of its own, keeping order and duplicates. Later
         * changes to the source list do not reach this collector.
         */
        ConfigCollector(final List<CustomerInteractionData> list) {
            this.children = new ArrayList<CustomerInteractionData>();
            final Iterator<CustomerInteractionData> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.children.add(iterator.next());
            }
        }
        
        /**
         * Calls release() once per entry, in order, so an element listed twice is released twice.
         */
        public void release() {
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().release();
            }
        }
        
        /**
         * Null results are skipped, so positions in the returned list need not match positions in
         * children. No children, or only nulls, give an empty list. The other collect methods
         * follow the same rule.
         */
        public List<j0_2> collectPrimary() {
            final ArrayList<j0_2> list = new ArrayList<j0_2>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final j0_2 b = iterator.next().getPrimary();
                if (b != null) {
                    list.add(b);
                }
            }
            return list;
        }
        
        public List<j0_2> collectSecondary() {
            final ArrayList<j0_2> list = new ArrayList<j0_2>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final j0_2 c = iterator.next().getSecondary();
                if (c != null) {
                    list.add(c);
                }
            }
            return list;
        }
        
        public List<j0_2> collectTertiary() {
            final ArrayList<j0_2> list = new ArrayList<j0_2>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final j0_2 d = iterator.next().getTertiary();
                if (d != null) {
                    list.add(d);
                }
            }
            return list;
        }
        
        public List<j0_2> collectQuaternary() {
            final ArrayList<j0_2> list = new ArrayList<j0_2>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final j0_2 e = iterator.next().getQuaternary();
                if (e != null) {
                    list.add(e);
                }
            }
            return list;
        }
    }
}
