package net.minecraft.client;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

/**
 * Stand-in for the game's options: the key mappings and a volume for each sound category.
 */
public class Options {
    public final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();
    private final Map<SoundSource, OptionInstance> soundSourceVolumes = new EnumMap<>(SoundSource.class);

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            this.soundSourceVolumes.put(source, new OptionInstance(Component.translatable("soundCategory." + source.getName())));
        }
    }

    public OptionInstance getSoundSourceOptionInstance(SoundSource source) {
        return this.soundSourceVolumes.get(source);
    }

    /**
     * Every category but the master one is scaled by the master volume.
     */
    public float getFinalSoundSourceVolume(SoundSource source) {
        double master = this.soundSourceVolumes.get(SoundSource.MASTER).get();
        return (float) (source == SoundSource.MASTER ? master : master * this.soundSourceVolumes.get(source).get());
    }
}
