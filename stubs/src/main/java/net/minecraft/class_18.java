// Stand-in for Minecraft 1.20.1 (PersistentState), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public abstract class class_18 {
	private boolean dirty;
	public abstract class_2487 method_75(class_2487 nbt);
	public void method_80() { dirty = true; }
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	public boolean isDirty() { return dirty; }
}
