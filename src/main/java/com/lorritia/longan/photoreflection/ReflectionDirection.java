/*
 * Four reflection directions, chosen by ReflectionActivity and passed to BitmapUtil.reflect.
 */
package com.lorritia.longan.photoreflection;

enum ReflectionDirection {
	ReflectionDirectionDown, ReflectionDirectionLeft, ReflectionDirectionUp, ReflectionDirectionRight,
}
