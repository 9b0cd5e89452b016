package app.draganddrop;

import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.draganddrop.DragAndDropTarget;

// Default no-op callbacks for Compose drag-and-drop targets.
public abstract class DragAndDropTargetCallbacks {

    // Ignores drag start events.
    public static void onDragStarted(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }

    // Ignores drag enter events.
    public static void onDragEntered(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }

    // Ignores drag move events.
    public static void onDragMoved(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }

    // Ignores drag exit events.
    public static void onDragExited(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }

    // Ignores drop events.
    public static void onDrop(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }

    // Ignores drag end events.
    public static void onDragEnded(
            DragAndDropTarget target,
            DragAndDropEvent event
    ) {
    }
}
