// Stands in for Cloth Config's AutoConfig ConfigEntry annotations, which tell the screen how to show a field.
package me.shedaniel.autoconfig.annotation;

/**
 * These have no runtime retention, unlike AutoConfig's, so reflection cannot read them.
 */
public @interface ConfigEntry {
	@interface BoundedDiscrete { long min(); long max(); }
	@interface Category { String value(); }
	@interface ColorPicker {}

	@interface Gui {
		@interface Tooltip {}
		@interface CollapsibleObject {}
		@interface Excluded {}

		@interface EnumHandler {
			EnumDisplayOption option();
			enum EnumDisplayOption { BUTTON }
		}
	}
}
