/*
 * Adds nothing to BloodBottleItem; it drinks for 25 blood and returns the base vessel.
 */
package net.mcreator.vampire.item;

public class TwinBloodBottleItem extends BloodBottleItem {
}
