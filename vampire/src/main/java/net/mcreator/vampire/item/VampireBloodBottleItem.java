/*
 * Adds nothing to VampireBloodItem, so it drinks exactly like that item.
 */
package net.mcreator.vampire.item;

public class VampireBloodBottleItem extends VampireBloodItem {
}
