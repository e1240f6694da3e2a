// Stand-in for Forge's EventBus: a list of typed listeners; the type of a lambda listener is read from its call site.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    private record Listener(Class<?> type, Consumer<Event> consumer) {}

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = eventType(consumer);
        listeners.add(new Listener(type, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run only in the order they were added, while Forge also orders them by
        // EventPriority, which this stub has no notion of.
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) listener.consumer.accept(event);
        }
        // Always false because this stub has no cancellation, unlike Forge, whose post returns
        // true when a cancelable event was cancelled.
        return false;
    }

    /**
     * A listener class of its own names the type in its accept method. A lambda or method
     * reference does not (its class is hidden and erased), so the caller's bytecode is read: at the
     * line of the addListener call, the invokedynamic that made the consumer carries the
     * instantiated type {@code (LTheEvent;)V}.
     */
    private static Class<?> eventType(Consumer<?> consumer) {
        for (var m : consumer.getClass().getDeclaredMethods()) {
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> f.getDeclaringClass() != EventBus.class).findFirst().orElseThrow());
        Class<?> callerClass = caller.getDeclaringClass();
        String typeName = fromCallSite(callerClass, caller.getMethodName(), caller.getDescriptor(), caller.getLineNumber());
        if (typeName == null) {
            throw new IllegalArgumentException("Cannot tell the event type of the listener added at " + caller);
        }
        try {
            return Class.forName(typeName, false, callerClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Event type " + typeName + " of the listener added at " + caller, e);
        }
    }

    private static String fromCallSite(Class<?> callerClass, String method, String descriptor, int line) {
        String resource = callerClass.getName().replace('.', '/') + ".class";
        ClassLoader loader = callerClass.getClassLoader() != null ? callerClass.getClassLoader() : ClassLoader.getSystemClassLoader();
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return null;
            new ClassReader(in).accept(node, ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (MethodNode m : node.methods) {
            if (!m.name.equals(method) || !m.desc.equals(descriptor)) continue;
            int currentLine = -1;
            InvokeDynamicInsnNode lastIndy = null;
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof LineNumberNode ln) {
                    currentLine = ln.line;
                } else if (insn instanceof InvokeDynamicInsnNode indy) {
                    lastIndy = indy;
                } else if (insn instanceof MethodInsnNode call && call.name.equals("addListener")
                        && call.desc.equals("(Ljava/util/function/Consumer;)V")) {
                    if ((currentLine == line || line < 0) && lastIndy != null && lastIndy.bsmArgs.length >= 3
                            && lastIndy.bsmArgs[2] instanceof Type instantiated
                            && instantiated.getArgumentTypes().length == 1) {
                        found.add(instantiated.getArgumentTypes()[0].getClassName());
                    }
                    lastIndy = null;
                }
            }
        }
        return found.stream().distinct().count() == 1 ? found.get(0) : null;
    }
}
