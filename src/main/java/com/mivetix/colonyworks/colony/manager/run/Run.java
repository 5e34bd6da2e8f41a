package com.mivetix.colonyworks.colony.manager.run;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * A bulk production run: the inputs fed per attempt, the outputs expected
 * back, the number of attempts and the run's current state. Immutable and
 * serializable to NBT.
 */
public record Run(
    List<Input> inputs,
    List<Output> outputs,
    /** Output items the run does not collect; never used as the witness. */
    List<Item> incidentals,
    int attempts,
    /** The recipe's duration, the base for {@link DurationResolvers}. */
    int recipeDurationParam,
    BatchMode batchMode,
    HeatRequirement heatRequirement,
    State state
) {
    /** How the run is fed: SERIAL one charge per attempt, BULK_ONE_OP the
     *  whole batch as a single machine operation. */
    public enum BatchMode { SERIAL, BULK_ONE_OP }

    /** Heat the run needs. */
    public enum HeatRequirement { NONE, HEATED, SUPERHEATED }

    /**
     * The enum names are stored in NBT by name(), so renaming a constant in any of these enums
     * breaks loading of saved runs.
     */
    public enum State { FEEDING, RUNNING, COMPLETE, STALLED, BLOCKED }

    /** How many of an item have been collected so far. */
    public interface CollectedCount {
        long of(Item item);
    }

    /**
     * Validation runs before the copies. It also runs on every withState and fromNbt, so a stored
     * run with zero attempts or an empty input or output list fails to load.
     */
    public Run {
        if (attempts <= 0) {
            throw new IllegalArgumentException("attempts must be positive");
        }
        if (inputs.isEmpty()) {
            throw new IllegalArgumentException("at least one input required");
        }
        if (outputs.isEmpty()) {
            throw new IllegalArgumentException("at least one output required");
        }
        // A run with only catalysts is rejected, because completion without a witness depends on
        // the consumed input running out.
        if (inputs.stream().noneMatch(i -> i.consumption() == Consumption.CONSUMED)) {
            throw new IllegalArgumentException("at least one consumed input required");
        }
        // The copies keep the record immutable against later changes to the caller's lists.
        // List.copyOf also rejects null elements.
        inputs = List.copyOf(inputs);
        outputs = List.copyOf(outputs);
        incidentals = List.copyOf(incidentals);
    }

    public static Run start(
        List<Input> inputs,
        List<Output> outputs,
        List<Item> incidentals,
        int attempts,
        int recipeDurationParam,
        BatchMode batchMode,
        HeatRequirement heatRequirement
    ) {
        return new Run(
            inputs,
            outputs,
            incidentals,
            attempts,
            recipeDurationParam,
            batchMode,
            heatRequirement,
            State.FEEDING
        );
    }

    public enum Consumption { CONSUMED, CATALYST }

    public record Input(Item item, int countPerAttempt, Consumption consumption) {
        public Input {
            if (countPerAttempt <= 0) {
                throw new IllegalArgumentException("input count must be positive");
            }
        }
    }

    public record Output(Item item, int maxCount, float chance) {
        public Output {
            if (maxCount <= 0) {
                throw new IllegalArgumentException("output maxCount must be positive");
            }
            // There is no upper bound. Any chance of 1 or more counts as certain when choosing the
            // witness.
            if (chance <= 0) {
                throw new IllegalArgumentException("output chance must be positive");
            }
        }
    }

    /**
     * The output whose collected count signals completed attempts: the
     * first one that is certain (chance >= 1), appears only once among the
     * outputs and is not incidental.
     */
    public Optional<Output> witnessOutput() {
        // Items are compared by identity as registry entries. An item listed more than once is
        // excluded because its collected count cannot be split between its outputs.
        return outputs.stream()
            .filter(out -> out.chance() >= 1.0f)
            .filter(out -> outputs.stream().filter(o -> o.item() == out.item()).count() == 1)
            .filter(out -> !incidentals.contains(out.item()))
            .findFirst();
    }

    /** A run without a witness output. */
    public boolean isVanish() {
        return witnessOutput().isEmpty();
    }

    /**
     * Attempts proven complete by collection: floor(witness collected /
     * maxCount), capped at the run's attempts. Empty without a witness.
     */
    public Optional<Integer> attemptsResolved(CollectedCount collected) {
        // For example, a maxCount of 2 with 7 collected resolves 3 attempts. The cap keeps
        // over-collection from exceeding the attempt count.
        return witnessOutput().map(w -> (int) Math.min(attempts, collected.of(w.item()) / w.maxCount()));
    }

    /**
     * Done when every attempt is resolved by witness collection; without a
     * witness, when the consumed input is spent and the residual window has
     * elapsed.
     */
    public boolean isComplete(CollectedCount collected, int consumedInputRemaining, boolean residualWindowElapsed) {
        // When a witness exists, the input and window arguments are ignored.
        return attemptsResolved(collected)
            .map(resolved -> resolved >= attempts)
            .orElse(consumedInputRemaining == 0 && residualWindowElapsed);
    }

    /** Attempts not yet resolved by witness collection; 0 without a witness. */
    public int unaccountedAttempts(CollectedCount collected) {
        // Never negative, because attemptsResolved is capped at attempts.
        return attemptsResolved(collected)
            .map(resolved -> attempts - resolved)
            .orElse(0);
    }

    /** Expected collection of one output over the whole run. */
    public float expectedCollected(Output out) {
        // For example, 10 attempts × 2 max × 0.5 chance gives 10.
        return attempts * out.maxCount() * out.chance();
    }

    /** Total quantity of a consumed input fed over the whole run. */
    public int fedQuantity(Item item) {
        // Sums every consumed entry for the item, so duplicates add up. A catalyst-only item gives
        // 0.
        int per = inputs.stream()
            .filter(in -> in.item() == item && in.consumption() == Consumption.CONSUMED)
            .mapToInt(Input::countPerAttempt)
            .sum();
        return attempts * per;
    }

    public Run withState(State next) {
        // Returns the same instance when the state does not change, instead of allocating a new
        // run.
        if (next == state) return this;
        return new Run(inputs, outputs, incidentals, attempts, recipeDurationParam, batchMode, heatRequirement, next);
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        ListTag ins = new ListTag();
        for (Input in : inputs) {
            CompoundTag t = new CompoundTag();
            t.putString("item", key(in.item()));
            t.putInt("count", in.countPerAttempt());
            // Consumption has only two values, so a boolean round-trips it exactly.
            t.putBoolean("catalyst", in.consumption() == Consumption.CATALYST);
            ins.add(t);
        }
        tag.put("inputs", ins);
        ListTag outs = new ListTag();
        for (Output out : outputs) {
            CompoundTag t = new CompoundTag();
            t.putString("item", key(out.item()));
            t.putInt("max", out.maxCount());
            t.putFloat("chance", out.chance());
            outs.add(t);
        }
        tag.put("outputs", outs);
        ListTag inc = new ListTag();
        for (Item incidental : incidentals) {
            inc.add(net.minecraft.nbt.StringTag.valueOf(key(incidental)));
        }
        tag.put("incidentals", inc);
        tag.putInt("attempts", attempts);
        tag.putInt("duration", recipeDurationParam);
        tag.putString("batch", batchMode.name());
        tag.putString("heat", heatRequirement.name());
        tag.putString("state", state.name());
        return tag;
    }

    public static Run fromNbt(CompoundTag tag) {
        List<Input> inputs = new ArrayList<>();
        // getList returns an empty list when the key is absent or holds another tag type. The
        // constructor then rejects the empty inputs.
        for (net.minecraft.nbt.Tag t : tag.getList("inputs", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            inputs.add(new Input(
                item(c.getString("item")),
                c.getInt("count"),
                c.getBoolean("catalyst") ? Consumption.CATALYST : Consumption.CONSUMED
            ));
        }
        List<Output> outputs = new ArrayList<>();
        for (net.minecraft.nbt.Tag t : tag.getList("outputs", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            outputs.add(new Output(
                item(c.getString("item")),
                c.getInt("max"),
                c.getFloat("chance")
            ));
        }
        List<Item> incidentals = new ArrayList<>();
        for (net.minecraft.nbt.Tag t : tag.getList("incidentals", net.minecraft.nbt.Tag.TAG_STRING)) {
            incidentals.add(item(t.getAsString()));
        }
        // A name that is not an enum constant makes valueOf throw, so a malformed tag fails here
        // rather than producing a partial run.
        return new Run(
            inputs,
            outputs,
            incidentals,
            tag.getInt("attempts"),
            tag.getInt("duration"),
            BatchMode.valueOf(tag.getString("batch")),
            HeatRequirement.valueOf(tag.getString("heat")),
            State.valueOf(tag.getString("state"))
        );
    }

    private static String key(Item item) {
        // Items are stored by registry key, and item() resolves them back through the same
        // registry.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private static Item item(String key) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
            ResourceLocation.parse(key)
        );
    }
}
