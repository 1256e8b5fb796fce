/*
 * Adds nothing to BloodBowlItem; it drinks for 50 blood and returns the same vessel.
 */
package net.mcreator.vampire.item;

public class HybridBloodBowlItem extends BloodBowlItem {
}
