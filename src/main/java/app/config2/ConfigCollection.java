/*
 * Holds CustomerInteractionData items in a MultiValueSet and hands a snapshot of them to a nested
 * collector, which can release each item or gather one of four CaptureConfig values from each
 * item. createCollector passes the current items, and the collector copies them into its own list,
 * so items added to the set later never reach an existing collector. Each of the four collect
 * methods walks that snapshot in order and leaves out null values, so a returned list can be
 * shorter than the item count and is empty for an empty collection.
 */
package app.config2;

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.MultiValueSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Collection of CustomerInteractionData built on MultiValueSet. Its collectors gather each element's four
 * CaptureConfig values.
 */
public final class ConfigCollection extends MultiValueSet<CustomerInteractionData>
{
    /**
     * Elements are passed to addAll() in argument order. With no arguments the collection starts empty.
     */
    public ConfigCollection(final CustomerInteractionData... array) {
        this.addAll(Arrays.<CustomerInteractionData>asList(array));
    }
    
    /**
     * Also the starting point of clone(), so every copy begins as a fresh, empty instance.
     */
    public static ConfigCollection empty() {
        return new ConfigCollection();
    }
    
    /**
     * The copy is built from empty() and given the result of getAllItems(), so it is a ConfigCollection and
     * not a bare MultiValueSet.
     */
    @Override
    public MultiValueSet<CustomerInteractionData> clone() {
        final MultiValueSet<CustomerInteractionData> empty = empty();
        empty.addAll(this.getAllItems());
        return empty;
    }
    
    public ConfigCollector createCollector() {
        // The collector sees the set only as it was at this call; create a new collector after
        // adding items.
        return new ConfigCollector(this.getAllItems());
    }
    
    public static final class ConfigCollector
    {
        /**
         * Filled once in the constructor and never changed, so release and all collect methods see
         * the same items in the same order.
         */
        private final List<CustomerInteractionData> children;
        
        ConfigCollector(final List<CustomerInteractionData> list) {
            this.children = new ArrayList<CustomerInteractionData>();
            final Iterator<CustomerInteractionData> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.children.add(iterator.next());
            }
        }
        
        /**
         * Releases every item in snapshot order but keeps them in the list, so collect methods
         * called afterwards still reach the released items.
         */
        public void release() {
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().release();
            }
        }
        
        /**
         * Example: three items whose primaries are A, null and B give [A, B]. The other three
         * collect methods filter their values the same way.
         */
        public List<CaptureConfig> collectPrimary() {
            final ArrayList<CaptureConfig> list = new ArrayList<CaptureConfig>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final CaptureConfig b = iterator.next().getPrimary();
                if (b != null) {
                    list.add(b);
                }
            }
            return list;
        }
        
        public List<CaptureConfig> collectSecondary() {
            final ArrayList<CaptureConfig> list = new ArrayList<CaptureConfig>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final CaptureConfig c = iterator.next().getSecondary();
                if (c != null) {
                    list.add(c);
                }
            }
            return list;
        }
        
        public List<CaptureConfig> collectTertiary() {
            final ArrayList<CaptureConfig> list = new ArrayList<CaptureConfig>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final CaptureConfig d = iterator.next().getTertiary();
                if (d != null) {
                    list.add(d);
                }
            }
            return list;
        }
        
        public List<CaptureConfig> collectQuaternary() {
            final ArrayList<CaptureConfig> list = new ArrayList<CaptureConfig>();
            final Iterator<CustomerInteractionData> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final CaptureConfig e = iterator.next().getQuaternary();
                if (e != null) {
                    list.add(e);
                }
            }
            return list;
        }
    }
}
