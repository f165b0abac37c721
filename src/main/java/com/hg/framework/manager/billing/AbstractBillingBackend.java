package com.hg.framework.manager.billing;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * Abstract base class for billing backends. This class reads item ids from the module properties.
 * If an subclass wants to support these values the property keys should start with
 * "billingmanager.map.items" for item mapping and "billingmanager.managed.item" or 
 * "billingmanager.consumable.item" for declaring non-consumeable or consumeable items.
 */
public abstract class AbstractBillingBackend implements BillingBackend {

    protected HashMap<String, String> mItemMappings = new HashMap<String, String>();
    protected final String mModuleIdentifier;
    protected final HashMap<String, ItemData> mItemData;

    //constructor
    protected AbstractBillingBackend(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;
        
        // read the mapping between game identifiers and store identifiers
        for (String key : properties.keySet()) {
            // Keys look like "billingmanager.map.items.<storeId>" with the value as the item
            // identifier; the trailing dot is assumed when the prefix is cut off below.
            if (key.startsWith("billingmanager.map.items")) {
                String itemIdentifier = FrameworkWrapper.getStringProperty(key, properties, null);

                if (itemIdentifier != null) {
                    String storeIdentifier = key.substring("billingmanager.map.items.".length());
                    // Map is keyed by the part after the prefix and maps to the property value,
                    // e.g. "billingmanager.map.items.coins" = "com.x.coins" stores coins ->
                    // com.x.coins.
                    mItemMappings.put(storeIdentifier, itemIdentifier);
                }
            }
        }

        // Built after the mappings so that the item values below can be translated through them.
        mItemData = new HashMap<String, ItemData>();
        // create ItemData with consumable and store identifiers 
        for (String key : properties.keySet()) {
            // Every property value passes through the mapping, but only consumable or managed keys
            // are stored; if two keys give the same id, the later one in map order wins.
            String itemIdentifier = getStoreItemIdentifier(properties.get(key));
            if (key.startsWith("billingmanager.consumable.item")) {
                mItemData.put(itemIdentifier, new ItemData(itemIdentifier, true));
            } else if (key.startsWith("billingmanager.managed.item")) {
                mItemData.put(itemIdentifier, new ItemData(itemIdentifier, false));
            }
        }
    }
    
    /**
     * Returns the input unchanged when no mapping exists.
     */
    protected String getStoreItemIdentifier(
            String moduleIdentifier) {
        String itemIdentifier = mItemMappings.get(moduleIdentifier);
        if (itemIdentifier == null) {
            return moduleIdentifier;
        }
        return itemIdentifier;
    }

    /**
     * Linear search over the mapping values; the first match in HashMap order wins if several keys
     * map to the same value.
     */
    protected String getGameItemIdentifier(String storeIdentifier) {
        // If the store identifier is mapped to a game identifier, return it
        for (String key : mItemMappings.keySet()) {
            if (mItemMappings.get(key).equals(storeIdentifier)) {
                return key;
            }
        }
        // Otherwise, this is an unmapped item, and game identifier and
        // store identifier are the same
        return storeIdentifier;
    }

    protected void logPurchaseableItems(StringBuilder sb) {
        // Log non-consumable and consumable items
        sb.append("    Managed Items:\n");
        boolean managed = false;
        for (ItemData item : mItemData.values()) {
            if (!item.getIsConsumable()) {
                sb.append("        ").append(item.getItemIdentifier()).append("\n");
                managed = true;
            }
        }
        if (!managed) {
            sb.append("        none\n");
        }
        
        sb.append("    Consumable Items:\n");
        boolean consumable = false;
        for (ItemData item : mItemData.values()) {
            if (item.getIsConsumable()) {
                sb.append("        ").append(item.getItemIdentifier()).append("\n");
                consumable = true;
            }
        }
        if (!consumable) {
            sb.append("        none\n");
        }
        
        // Log item mappings
        sb.append("    Item Mappings:\n");
        for (String key : mItemMappings.keySet()) {
            sb.append("        ").append(key).append(" -> ").append(mItemMappings.get(key)).append("\n");
        }
    }
    
    /**
     * Unknown items report false, the same answer as a managed item.
     */
    public boolean isConsumeableItem(String itemIdentifier) {
        String storeIdentifier = getStoreItemIdentifier(itemIdentifier);
        ItemData data = mItemData.get(storeIdentifier);
        if (data != null) {
            return data.getIsConsumable();
        }

        return false;
    }

} //end class
