// Stand-in for Mojang's DataFixerUpper (not the real library): only named by BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
