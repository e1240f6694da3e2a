// Host part (stands in for the game's frame clock): a client clock that moves 50 ms a tick, read by the classes the agent passes to Mixin.
package host;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The mod times its animations with System.currentTimeMillis and System.nanoTime. The agent
 * rewrites those calls (in every class it hands to Mixin) to {@link #millis()} and {@link #nanos()},
 * which give the real time, except on the client thread once the client started the virtual
 * clock: then time starts at the real time of the start and moves 50 ms with each client tick,
 * so a script's animations follow its ticks.
 */
public final class Clock {
    private static volatile Thread clientThread;
    private static long baseMillis, baseNanos;
    private static volatile long ticks;

    private Clock() {}

    /** The calling thread (the client's) reads the virtual clock from now on. */
    public static void startVirtual() {
        baseMillis = System.currentTimeMillis();
        baseNanos = System.nanoTime();
        clientThread = Thread.currentThread();
    }

    public static void tick() {
        ticks++;
    }

    public static long millis() {
        return Thread.currentThread() == clientThread ? baseMillis + ticks * 50 : System.currentTimeMillis();
    }

    public static long nanos() {
        return Thread.currentThread() == clientThread ? baseNanos + ticks * 50_000_000L : System.nanoTime();
    }

    /** The class with its System.currentTimeMillis / nanoTime calls sent here; the same bytes when it has none. */
    static byte[] rewrite(byte[] bytes) {
        if (!contains(bytes, "currentTimeMillis") && !contains(bytes, "nanoTime")) return bytes;
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String method, String mdesc, boolean itf) {
                        if (opcode == Opcodes.INVOKESTATIC && owner.equals("java/lang/System") && mdesc.equals("()J")
                                && (method.equals("currentTimeMillis") || method.equals("nanoTime"))) {
                            super.visitMethodInsn(opcode, "host/Clock", method.equals("nanoTime") ? "nanos" : "millis", mdesc, false);
                        } else {
                            super.visitMethodInsn(opcode, owner, method, mdesc, itf);
                        }
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }

    private static boolean contains(byte[] bytes, String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        outer:
        for (int i = 0; i + t.length <= bytes.length; i++) {
            for (int j = 0; j < t.length; j++) if (bytes[i + j] != t[j]) continue outer;
            return true;
        }
        return false;
    }
}
