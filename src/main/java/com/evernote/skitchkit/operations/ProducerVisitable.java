/*
 * Implemented by objects that call back the ToolVisitor method matching their own type.
 */
package com.evernote.skitchkit.operations;

public interface ProducerVisitable {
	public void acceptProducerVisitor(ToolVisitor visitor);
}
