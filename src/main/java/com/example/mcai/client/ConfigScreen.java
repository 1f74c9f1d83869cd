package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.ClientChat;
import com.example.mcai.util.HistoryStore;
import com.example.mcai.util.Lang;
import com.example.mcai.util.VisionResolution;
import com.example.mcai.vision.VisionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Configuration screen listing the ConfigData options in collapsible,
 * searchable groups.
 *
 * <ul>
 *   <li>each row shows its label beside the value control;</li>
 *   <li>options are grouped into collapsible sections (click a group header
 *       to fold/unfold);</li>
 *   <li>a live search box at the top filters rows across every group - by
 *       translated label, option id or translation key;</li>
 *   <li>enum-like options (provider / mode / vision resolution / persona /
 *       avatar corner) are cycle buttons that step through their values;</li>
 *   <li>boolean options are ON/OFF toggle buttons;</li>
 *   <li>the four hotkeys are rebindable: each shows its current key beside
 *       the label and a "Rebind" button captures the next key press (Esc
 *       cancels);</li>
 *   <li>the API key can be revealed or hidden with a toggle button.</li>
 * </ul>
 *
 * <p>Rows and group headers are laid out in a scrollable content region
 * between a fixed header (title + search) and footer (save/cancel, hint and
 * help link), so every option is reachable with the mouse wheel or the search
 * box.
 */
public class ConfigScreen extends class_437 {

    /** Height of one row / widget. */
    private static final int ROW_HEIGHT = 24;
    private static final int WIDGET_HEIGHT = 20;
    /** Height of a collapsible group header. */
    private static final int GROUP_HEADER_HEIGHT = 22;

    /** Width of the value control. */
    private static final int CONTROL_WIDTH = 200;
    /** Gap between adjacent controls in a row. */
    private static final int CONTROL_GAP = 6;
    private static final int REVEAL_WIDTH = 54;
    private static final int REBIND_WIDTH = 110;
    private static final int TOGGLE_WIDTH = 64;

    /** Fixed regions above/below the scrolling content. */
    private static final int HEADER_HEIGHT = 48; // title + search
    private static final int FOOTER_HEIGHT = 48; // save/cancel + hint

    /** Minimum width reserved for the label when scaling controls down. */
    private static final int MIN_LABEL_WIDTH = 70;

    /** Offset used to push hidden rows fully off-screen. */
    private static final int PARKED = -10000;

    /** "How to get an API key" link; hovering it shows the guide tooltip. */
    private static final class_2561 HELP_LINK =
            class_2561.method_43471("mcai.screen.help_link")
                    .method_27695(class_124.field_1075, class_124.field_1073);

    /** Parent screen restored on save/cancel. */
    private final class_437 parent;
    private final List<Group> groups = new ArrayList<>();
    /** One-shot build guard. */
    private boolean built;

    private class_342 searchField;
    private class_4185 saveButton;
    private class_4185 cancelButton;

    /** Current lowercase search query ("" = show everything). */
    private String query = "";
    private int scroll;
    private int maxScroll;
    private int contentHeight;

    /** Viewport for the scrolling rows (between the fixed header and footer). */
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;
    private int footerTop;

    /** Row currently waiting to capture a key for rebinding, or {@code null}. */
    private KeyRow capturing;

    /** Whether secret fields show their plaintext. */
    private boolean revealKey;

    /** Help-link bounds for the hover tooltip, refreshed every render. */
    private int helpX;
    private int helpY;
    private int helpWidth;

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("mcai.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        ConfigManager.ConfigData config = safeConfig();
        if (!built) {
            buildGroups(config);
            built = true;
        }

        // Search box in the fixed header.
        searchField = new class_342(this.field_22793, 0, 0, 200, WIDGET_HEIGHT, Lang.text("mcai.config.search"));
        // The search text is limited to 64 characters.
        searchField.method_1880(64);
        // The previous query is restored after a resize, so the filter persists.
        searchField.method_1852(query);
        searchField.method_47404(Lang.text("mcai.config.search_hint").method_27692(class_124.field_1063));
        // The query is trimmed and lowercased, and the layout is redone only when it actually
        // changes.
        searchField.method_1863(text -> {
            String next = text == null ? "" : text.trim().toLowerCase(java.util.Locale.ROOT);
            if (!next.equals(query)) {
                query = next;
                relayout();
            }
        });
        this.method_25429(searchField);

        // Footer action buttons.
        saveButton = class_4185.method_46430(Lang.text("mcai.screen.save"), button -> save())
                .method_46434(0, 0, 100, WIDGET_HEIGHT)
                .method_46431();
        this.method_25429(saveButton);
        cancelButton = class_4185.method_46430(Lang.text("mcai.screen.cancel"), button -> this.method_25419())
                .method_46434(0, 0, 100, WIDGET_HEIGHT)
                .method_46431();
        this.method_25429(cancelButton);

        // Create each row's controls once (field contents survive resize).
        for (Group group : groups) {
            for (Row row : group.rows) {
                // Widgets are built lazily here, on first init, and re-added on every init because
                // the screen's child list is rebuilt each time.
                row.ensureWidgets();
                for (class_339 widget : row.controlWidgets()) {
                    this.method_25429(widget);
                }
            }
        }
        // The first relayout must come after the search field and buttons exist, since it
        // positions them.
        relayout();
    }

    @Override
    public void method_25419() {
        // Both Cancel and Esc return to the parent screen without saving row edits. Key rebinds
        // are the exception, since they were already written.
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Widgets get the wheel first; otherwise scroll the panel while the
        // pointer is within the content rows.
        if (super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true;
        }
        if (this.maxScroll > 0 && mouseY >= this.contentTop && mouseY <= this.contentBottom) {
            // One wheel notch moves by one row height (24 px). The result is clamped to [0,
            // maxScroll].
            int next = (int) Math.round(this.scroll - verticalAmount * ROW_HEIGHT);
            next = Math.max(0, Math.min(this.maxScroll, next));
            if (next != this.scroll) {
                this.scroll = next;
                // Un-focus a text field that may be scrolled away.
                if (this.method_25399() instanceof class_342) {
                    this.method_25395(null);
                }
                relayout();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any click cancels a pending key capture.
        if (capturing != null) {
            capturing.cancelCapture();
        }

        // Group headers are clickable: fold / unfold that section. Hit-test the
        // visible header bands; clicking one toggles and re-flows the layout.
        if (button == 0 && isInContent(mouseX, mouseY)) {
            // This hit-test must walk groups with the same visibility and expansion rules as
            // relayout, or clicks would miss the drawn headers.
            int y = this.contentTop - this.scroll;
            for (Group group : groups) {
                if (!group.isVisible(query)) {
                    continue;
                }
                if (mouseY >= y && mouseY < y + GROUP_HEADER_HEIGHT) {
                    group.expanded = !group.expanded;
                    relayout();
                    return true;
                }
                y += GROUP_HEADER_HEIGHT;
                if (group.isExpanded(query)) {
                    y += group.shownRows(query).size() * ROW_HEIGHT;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While capturing, Esc cancels without rebinding anything; any other
        // key becomes the row's new binding.
        if (capturing != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                capturing.cancelCapture();
            } else {
                capturing.applyKeyCode(keyCode);
            }
            return true;
        }
        // Esc in the focused search box with a non-empty query clears the search
        // and restores every row, rather than closing the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && searchField != null && searchField.method_25370() && !query.isEmpty()) {
            this.method_25395(null);
            searchField.method_1852("");
            query = "";
            relayout();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Whether a point lies inside the scrolling content viewport. */
    private boolean isInContent(double mouseX, double mouseY) {
        return mouseX >= this.contentLeft && mouseX <= this.contentRight
                && mouseY >= this.contentTop && mouseY <= this.contentBottom;
    }

    /** Hit-test for the help link in the footer. */
    private boolean isHoveringHelp(int mouseX, int mouseY) {
        return mouseX >= helpX && mouseX <= helpX + helpWidth
                && mouseY >= helpY && mouseY <= helpY + 9;
    }

    /** Compute the content viewport, flow visible rows/headers, and park hidden ones. */
    private void relayout() {
        // The panel is at most 580 px wide and leaves 20 px each side. When that drops below 200
        // it widens to the screen minus 12 px, but is never under 120. For example, a width of 220
        // gives min(180, 580) = 180 < 200, so the panel becomes max(120, 208) = 208.
        int contentWidth = Math.min(this.field_22789 - 40, 580);
        if (contentWidth < 200) {
            contentWidth = Math.max(120, this.field_22789 - 12);
        }
        this.contentLeft = (this.field_22789 - contentWidth) / 2;
        this.contentRight = this.contentLeft + contentWidth;
        this.contentTop = HEADER_HEIGHT;
        this.footerTop = this.field_22790 - FOOTER_HEIGHT;
        // The content area keeps at least one row of height even when the window is shorter than
        // the header plus footer.
        this.contentBottom = Math.max(this.contentTop + ROW_HEIGHT, this.footerTop - 4);

        // Recompute match sets for the current query.
        for (Group group : groups) {
            group.refreshMatches(query);
        }

        // Total scrollable height: every visible header plus (if expanded) its
        // shown rows. A group under an active filter is treated as expanded.
        int total = 0;
        for (Group group : groups) {
            if (!group.isVisible(query)) {
                continue;
            }
            total += GROUP_HEADER_HEIGHT;
            if (group.isExpanded(query)) {
                total += group.shownRows(query).size() * ROW_HEIGHT;
            }
        }
        this.contentHeight = total;
        int viewport = Math.max(1, this.contentBottom - this.contentTop);
        // Scroll is clamped after every relayout, so shrinking content or a taller window cannot
        // leave the view past the end.
        this.maxScroll = Math.max(0, total - viewport);
        this.scroll = Math.max(0, Math.min(this.scroll, this.maxScroll));

        // Park every row and hide every header first, then place only the
        // fully-visible items.
        for (Group group : groups) {
            for (Row row : group.rows) {
                row.park();
            }
            group.headerVisible = false;
        }
        int y = this.contentTop - this.scroll;
        for (Group group : groups) {
            if (!group.isVisible(query)) {
                continue;
            }
            // Headers keep their y position even when it falls outside the viewport;
            // renderGroupHeaders skips those bands.
            group.headerY = y;
            group.headerVisible = true;
            y += GROUP_HEADER_HEIGHT;
            if (!group.isExpanded(query)) {
                continue;
            }
            for (Row row : group.shownRows(query)) {
                // Only rows wholly inside the viewport get widgets. Partly visible rows stay
                // parked, so no widget draws or clicks outside the clip area.
                boolean fullyVisible = y >= this.contentTop && y + ROW_HEIGHT <= this.contentBottom;
                if (fullyVisible) {
                    row.layout(this.contentLeft, y, contentWidth);
                }
                // Hidden ({@code !visible}) rows were already parked above.
                y += ROW_HEIGHT;
            }
        }

        // Pin the search box in the fixed header (never scrolls).
        int searchWidth = Math.max(120, contentWidth - 8);
        // The search box sits at a fixed y of 24 inside the 48 px header and never scrolls.
        this.searchField.method_46421(this.contentLeft + 4);
        this.searchField.method_46419(24);
        this.searchField.method_25358(searchWidth);

        // Pin the save/cancel buttons in the fixed footer.
        int buttonWidth = 100;
        int gap = 10;
        // Save and Cancel are right-aligned to the panel edge.
        int buttonsX = this.contentRight - buttonWidth * 2 - gap;
        int buttonsY = this.footerTop + 18;
        this.saveButton.method_46421(buttonsX);
        this.saveButton.method_46419(buttonsY);
        this.cancelButton.method_46421(buttonsX + buttonWidth + gap);
        this.cancelButton.method_46419(buttonsY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Title
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);

        // Faint panel behind the scrolling rows for contrast. Clip the rows to
        // the content viewport so they scroll cleanly between the fixed header
        // and footer.
        if (this.contentBottom > this.contentTop) {
            context.method_25294(this.contentLeft - 6, this.contentTop - 2,
                    this.contentRight + 6, this.contentBottom + 2, 0x55000000);

            // The scissor region clips rows and headers to the viewport. It has to be popped
            // before drawing the fixed footer.
            context.method_44379(this.contentLeft - 6, this.contentTop,
                    this.contentRight + 6, this.contentBottom);
            renderGroupHeaders(context, mouseX, mouseY);
            for (Group group : groups) {
                for (Row row : group.rows) {
                    if (row.visible) {
                        row.render(context, mouseX, mouseY, delta);
                    }
                }
            }
            // A content height of zero only happens when a query hides every group.
            if (contentHeight == 0) {
                context.method_27534(this.field_22793,
                        Lang.text("mcai.config.no_result").method_27692(class_124.field_1080),
                        (this.contentLeft + this.contentRight) / 2,
                        (this.contentTop + this.contentBottom) / 2 - 4, 0xFFFFFF);
            }
            context.method_44380();
        }
        renderScrollbar(context);

        // Fixed footer hint.
        context.method_27534(this.field_22793,
                Lang.text("mcai.screen.hint").method_27692(class_124.field_1063),
                this.field_22789 / 2, this.footerTop + 2, 0xFFFFFF);

        // Help link below the hint; hovering it shows the API-key guide.
        this.helpWidth = this.field_22793.method_27525(HELP_LINK);
        this.helpX = this.contentLeft;
        this.helpY = this.footerTop + 18;
        context.method_27535(this.field_22793, HELP_LINK, this.helpX, this.helpY, 0xFFFFFF);

        // Fixed header/footer widgets drawn last so they stay on top.
        this.searchField.method_25394(context, mouseX, mouseY, delta);
        this.saveButton.method_25394(context, mouseX, mouseY, delta);
        this.cancelButton.method_25394(context, mouseX, mouseY, delta);

        // Hover tooltip for the help link, drawn last so it stays on top.
        if (isHoveringHelp(mouseX, mouseY)) {
            context.method_51437(this.field_22793, helpTooltip(), Optional.empty(), mouseX, mouseY);
        }
    }

    /** Draw each visible group's clickable header band (toggle glyph + title). */
    private void renderGroupHeaders(class_332 context, int mouseX, int mouseY) {
        for (Group group : groups) {
            if (!group.headerVisible) {
                continue;
            }
            int y = group.headerY;
            // Bands outside the viewport are skipped; the scissor clips any partial band.
            if (y + GROUP_HEADER_HEIGHT < this.contentTop || y > this.contentBottom) {
                continue;
            }
            boolean hovered = mouseX >= this.contentLeft && mouseX <= this.contentRight
                    && mouseY >= y && mouseY < y + GROUP_HEADER_HEIGHT;
            int bar = hovered ? 0x44FFFFFF : 0x33000000;
            context.method_25294(this.contentLeft, y,
                    this.contentRight, y + GROUP_HEADER_HEIGHT - 2, bar);
            String arrow = group.isExpanded(query) ? "\u25bc " : "\u25b6 ";
            context.method_27535(this.field_22793,
                    class_2561.method_43470(arrow).method_27692(class_124.field_1075),
                    this.contentLeft + 6, y + 6, 0xFFFFFF);
            context.method_27535(this.field_22793,
                    Lang.text(group.titleKey).method_27692(class_124.field_1067),
                    this.contentLeft + 6 + this.field_22793.method_1727(arrow), y + 6, 0xFFFFFF);
        }
    }

    /** Draw a thin scroll indicator when the content overflows the viewport. */
    private void renderScrollbar(class_332 context) {
        if (this.maxScroll <= 0 || this.contentBottom <= this.contentTop) {
            return;
        }
        int trackTop = this.contentTop;
        int trackHeight = this.contentBottom - this.contentTop;
        int barX = this.contentRight + 8;
        context.method_25294(barX, trackTop, barX + 3, trackTop + trackHeight, 0x33FFFFFF);
        int viewport = Math.max(1, trackHeight);
        // The thumb is proportional to viewport / content and is at least 12 px. For example, with
        // a 200 px track and 600 px of content, the thumb is 200 * 200 / 600 = 66 px. Its travel
        // scales scroll over maxScroll, which is non-zero here because of the early return.
        int thumbHeight = Math.max(12, trackHeight * viewport / Math.max(1, contentHeight));
        thumbHeight = Math.min(thumbHeight, trackHeight);
        int thumbY = trackTop + (trackHeight - thumbHeight) * this.scroll / this.maxScroll;
        context.method_25294(barX, thumbY, barX + 3, thumbY + thumbHeight, 0xAAFFFFFF);
    }

    /** Multi-line tooltip explaining how to get and fill in an API key. */
    private static List<class_2561> helpTooltip() {
        List<class_2561> lines = new ArrayList<>();
        lines.add(Lang.text("mcai.help.title")
                .method_27695(class_124.field_1075, class_124.field_1067));
        lines.add(Lang.text("mcai.help.body1").method_27692(class_124.field_1080));
        lines.add(Lang.text("mcai.help.body2").method_27692(class_124.field_1080));
        lines.add(class_2561.method_43473());
        lines.add(Lang.text("mcai.help.where")
                .method_27695(class_124.field_1075, class_124.field_1067));
        // Plain text then the DeepSeek host in a contrasting tone.
        lines.add(Lang.text("mcai.help.step1").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("platform.deepseek.com").method_27692(class_124.field_1068)));
        lines.add(Lang.text("mcai.help.step2").method_27692(class_124.field_1080));
        // API key line: plain text, then the "sk-" secret prefix highlighted, then the rest.
        lines.add(Lang.text("mcai.help.step3a").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("sk-").method_27692(class_124.field_1068))
                .method_10852(Lang.text("mcai.help.step3b").method_27692(class_124.field_1080)));
        lines.add(Lang.text("mcai.help.step4").method_27692(class_124.field_1080));
        lines.add(class_2561.method_43473());
        lines.add(Lang.text("mcai.help.notes")
                .method_27695(class_124.field_1075, class_124.field_1067));
        lines.add(Lang.text("mcai.help.note1").method_27692(class_124.field_1080));
        // Plain text, then the second part highlighted.
        lines.add(Lang.text("mcai.help.note2a").method_27692(class_124.field_1080)
                .method_10852(Lang.text("mcai.help.note2b").method_27692(class_124.field_1061)));
        return lines;
    }

    private void save() {
        // Abort any pending key capture before collecting values.
        if (capturing != null) {
            capturing.cancelCapture();
        }
        ConfigManager manager = ConfigManager.getInstance();
        // Rows are applied in group order inside a single update. Rows whose input is blank or
        // invalid leave their field as it was.
        manager.update(config -> {
            for (Group group : groups) {
                for (Row row : group.rows) {
                    row.apply(config);
                }
            }
            // Saving the model adds it to the available model list.
            String model = config.model == null ? "" : config.model.trim();
            if (!model.isEmpty()) {
                List<String> models = new ArrayList<>(
                        config.availableModels == null ? List.of() : config.availableModels);
                if (!models.contains(model)) {
                    models.add(model);
                }
                config.availableModels = List.copyOf(models);
            }
        });
        // Re-read the saved config so the history limit and the masked chat
        // preview use the stored values.
        ConfigManager.ConfigData saved = manager.get();
        String key = saved == null ? "" : nullToEmpty(saved.apiKey).trim();
        HistoryStore.setMaxTurns(saved == null ? 4 : saved.historyTurns);
        if (key.isEmpty()) {
            ClientChat.sendLiteral(Lang.tr("mcai.screen.saved_empty"));
        } else {
            ClientChat.sendLiteral(Lang.tr("mcai.screen.saved", mask(key)));
        }
        ClientChat.sendLiteral(Lang.tr("mcai.screen.saved_hint"));
        this.method_25419();
    }

    // ---- row construction ----

    private void buildGroups(ConfigManager.ConfigData config) {
        // This runs only once per screen, guarded by built, so group fold state survives a resize.
        groups.clear();

        // Connection - API endpoint, key, request tuning. Expanded by default.
        Group connection = group("mcai.config.group.connection", true);
        connection.add(new SecretRow("api_key", "mcai.screen.api_key", 512, "sk-...",
                c -> c.apiKey, (c, v) -> c.apiKey = v));
        // Blank input keeps the current URL.
        connection.add(new TextRow("api_url", "mcai.screen.api_url", 512, "https://api.deepseek.com/v1",
                c -> c.apiUrl, (c, v) -> { if (!v.isBlank()) c.apiUrl = v; }));
        connection.add(new CycleRow("api_provider", "mcai.config.api_provider", "mcai.config.provider.",
                () -> List.of("auto", "openai", "gemini", "claude"),
                c -> c.apiProvider, (c, v) -> c.apiProvider = v));
        connection.add(new ListRow("backup_api_keys", "mcai.config.backup_keys", 1024, ";",
                c -> c.backupApiKeys, (c, v) -> c.backupApiKeys = v));
        connection.add(new IntRow("retry_max", "mcai.config.retry_max", 0, 10,
                c -> c.retryMax, (c, v) -> c.retryMax = v));

        // Model & mode.
        Group model = group("mcai.config.group.model", true);
        // Blank input keeps the current model.
        model.add(new TextRow("model", "mcai.screen.model", 128, "deepseek-flash",
                c -> c.model, (c, v) -> { if (!v.isBlank()) c.model = v; }));
        model.add(new ListRow("available_models", "mcai.config.available_models", 1024, ";",
                c -> c.availableModels, (c, v) -> c.availableModels = v));
        model.add(new CycleRow("mode", "mcai.config.mode", "mcai.mode.", () -> {
            // Cycle the configured modes when present, else the default pair.
            ConfigManager.ConfigData current = safeConfig();
            List<String> modes = current.availableModes;
            return (modes == null || modes.isEmpty()) ? List.of("chat", "vision") : modes;
        }, c -> c.mode, (c, v) -> c.mode = v));
        model.add(new ListRow("available_modes", "mcai.config.available_modes", 512, ";",
                c -> c.availableModes, (c, v) -> c.availableModes = v));
        model.add(new CycleRow("vision_resolution", "mcai.config.vision_resolution",
                "mcai.resolution.", () -> VisionResolution.OPTIONS,
                c -> c.visionResolution, (c, v) -> c.visionResolution = VisionResolution.normalize(v)));
        // Personas cycle over the configured list (with a fallback to "default").
        model.add(new CycleRow("persona", "mcai.config.persona", "mcai.persona.", () -> {
            // Like modes, personas come from the stored list, falling back to just "default".
            ConfigManager.ConfigData current = safeConfig();
            List<String> personas = current.availablePersonas;
            return (personas != null && !personas.isEmpty()) ? personas : List.of("default");
        }, c -> c.persona, (c, v) -> c.persona = v));
        model.add(new ListRow("available_personas", "mcai.config.available_personas", 512, ";",
                c -> c.availablePersonas, (c, v) -> c.availablePersonas = v));
        model.add(new ToggleRow("show_reasoning", "mcai.config.show_reasoning",
                c -> c.showReasoning, (c, v) -> c.showReasoning = v));
        model.add(new IntRow("reasoning_max_chars", "mcai.config.reasoning_max", 0, Integer.MAX_VALUE,
                c -> c.reasoningMaxChars, (c, v) -> c.reasoningMaxChars = v));
        model.add(new ToggleRow("streaming", "mcai.screen.toggle_streaming",
                c -> c.streaming, (c, v) -> c.streaming = v));
        // Blank input keeps the current chat prefix.
        model.add(new TextRow("chat_prefix", "mcai.config.chat_prefix", 32, "!ai",
                c -> c.chatPrefix, (c, v) -> { if (!v.isBlank()) c.chatPrefix = v; }));
        // Blank input keeps the current translation language.
        model.add(new TextRow("translate_lang", "mcai.config.translate_lang", 64, "中文",
                c -> c.translateLang, (c, v) -> { if (!v.isBlank()) c.translateLang = v; }));

        // Daily budget + per-request cost display.
        Group cost = group("mcai.config.group.cost", false);
        cost.add(new DoubleRow("daily_budget_yuan", "mcai.screen.budget", 0, Double.MAX_VALUE,
                c -> c.dailyBudgetYuan, (c, v) -> c.dailyBudgetYuan = v));
        cost.add(new DoubleRow("budget_warn_ratio", "mcai.config.budget_warn_ratio",
                Double.NEGATIVE_INFINITY, Double.MAX_VALUE,
                c -> c.budgetWarnRatio, (c, v) -> c.budgetWarnRatio = v));
        cost.add(new ToggleRow("show_request_cost", "mcai.config.show_request_cost",
                c -> c.showRequestCost, (c, v) -> c.showRequestCost = v));
        // Today's spend, token usage and the date they belong to.
        cost.add(new DoubleRow("daily_cost_yuan", "mcai.config.daily_cost", 0, Double.MAX_VALUE,
                c -> c.dailyCostYuan, (c, v) -> c.dailyCostYuan = v));
        cost.add(new IntRow("daily_tokens", "mcai.config.daily_tokens", 0, Integer.MAX_VALUE,
                c -> c.dailyTokens, (c, v) -> c.dailyTokens = v));
        cost.add(new TextRow("token_date", "mcai.config.token_date", 10, "2024-01-01",
                c -> c.tokenDate == null ? "" : c.tokenDate.toString(),
                // Blank or unparsable input keeps the existing date.
                (c, v) -> { if (!v.isBlank()) try { c.tokenDate = java.time.LocalDate.parse(v.trim()); } catch (RuntimeException ignored) { } }));

        // Context, history and caching behavior.
        Group context = group("mcai.config.group.context", false);
        context.add(new IntRow("history_turns", "mcai.screen.history", 0, 20,
                c -> c.historyTurns, (c, v) -> c.historyTurns = v));
        context.add(new ToggleRow("response_cache", "mcai.cmd.flag_cache",
                c -> c.responseCache, (c, v) -> c.responseCache = v));
        context.add(new IntRow("response_cache_size", "mcai.config.cache_size", 0, Integer.MAX_VALUE,
                c -> c.responseCacheSize, (c, v) -> c.responseCacheSize = v));
        context.add(new ToggleRow("env_context", "mcai.cmd.flag_env",
                c -> c.envContext, (c, v) -> c.envContext = v));
        context.add(new IntRow("env_context_max_mods", "mcai.config.env_max_mods", 0, Integer.MAX_VALUE,
                c -> c.envContextMaxMods, (c, v) -> c.envContextMaxMods = v));
        // Memory notes.
        context.add(new ListRow("memories", "mcai.config.memories", 2048, ";",
                c -> c.memories, (c, v) -> c.memories = v));

        // Vision toggles.
        Group vision = group("mcai.config.group.vision", false);
        vision.add(new ToggleRow("vision_preview", "mcai.cmd.flag_preview",
                c -> c.visionPreview, (c, v) -> c.visionPreview = v));

        // Privacy + danger alarm.
        Group privacy = group("mcai.config.group.privacy", false);
        privacy.add(new ToggleRow("privacy_mask", "mcai.cmd.flag_mask",
                c -> c.privacyMask, (c, v) -> c.privacyMask = v));
        privacy.add(new ListRow("privacy_mask_regions", "mcai.config.mask_regions", 512, ";",
                c -> c.privacyMaskRegions, (c, v) -> c.privacyMaskRegions = v));
        privacy.add(new ToggleRow("danger_alert", "mcai.cmd.flag_danger",
                c -> c.dangerAlert, (c, v) -> c.dangerAlert = v));
        // Health is at least 1, so the alert threshold can never be zero.
        privacy.add(new IntRow("danger_health", "mcai.config.danger_health", 1, Integer.MAX_VALUE,
                c -> c.dangerHealth, (c, v) -> c.dangerHealth = v));
        privacy.add(new DoubleRow("danger_radius", "mcai.config.danger_radius", 0, Double.MAX_VALUE,
                c -> c.dangerRadius, (c, v) -> c.dangerRadius = v));
        privacy.add(new IntRow("danger_cooldown_seconds", "mcai.config.danger_cooldown", 0, Integer.MAX_VALUE,
                c -> c.dangerCooldownSeconds, (c, v) -> c.dangerCooldownSeconds = v));

        // TTS.
        Group sound = group("mcai.config.group.sound", false);
        sound.add(new ToggleRow("tts", "mcai.cmd.flag_tts",
                c -> c.tts, (c, v) -> c.tts = v));
        sound.add(new IntRow("tts_max_chars", "mcai.config.tts_max_chars", 0, Integer.MAX_VALUE,
                c -> c.ttsMaxChars, (c, v) -> c.ttsMaxChars = v));

        // Notification relay.
        Group notify = group("mcai.config.group.notify", false);
        notify.add(new ToggleRow("death_recap", "mcai.screen.toggle_death",
                c -> c.deathRecap, (c, v) -> c.deathRecap = v));
        notify.add(new TextRow("discord_webhook", "mcai.config.discord_webhook", 512,
                "https://discord.com/api/webhooks/...",
                c -> c.discordWebhook, (c, v) -> c.discordWebhook = v.trim()));

        // Avatar overlay.
        Group avatar = group("mcai.config.group.avatar", false);
        avatar.add(new ToggleRow("avatar_visible", "mcai.config.avatar_visible",
                c -> c.avatarVisible, (c, v) -> c.avatarVisible = v));
        avatar.add(new CycleRow("avatar_corner", "mcai.config.avatar_corner", "mcai.config.corner.",
                () -> List.of("bottom_left", "bottom_right", "top_left", "top_right"),
                c -> c.avatarCorner, (c, v) -> c.avatarCorner = v));
        // Offsets accept any int, including negative values.
        avatar.add(new IntRow("avatar_offset_x", "mcai.config.avatar_offset_x",
                Integer.MIN_VALUE, Integer.MAX_VALUE, c -> c.avatarOffsetX, (c, v) -> c.avatarOffsetX = v));
        avatar.add(new IntRow("avatar_offset_y", "mcai.config.avatar_offset_y",
                Integer.MIN_VALUE, Integer.MAX_VALUE, c -> c.avatarOffsetY, (c, v) -> c.avatarOffsetY = v));
        // Scale is clamped to the range 0.1 to 8.0.
        avatar.add(new DoubleRow("avatar_scale", "mcai.config.avatar_scale", 0.1, 8.0,
                c -> c.avatarScale, (c, v) -> c.avatarScale = v));
        avatar.add(new TextRow("avatar_image", "mcai.config.avatar_image", 512,
                "C:\\path\\to\\avatar.png",
                c -> c.avatarImage, (c, v) -> c.avatarImage = v.trim()));
        avatar.add(new ToggleRow("avatar_sound", "mcai.config.avatar_sound",
                c -> c.avatarSound, (c, v) -> c.avatarSound = v));
        avatar.add(new ListRow("avatar_bubble_items", "mcai.config.avatar_bubble", 256, ";",
                c -> c.avatarBubbleItems, (c, v) -> c.avatarBubbleItems = v));

        // Miscellaneous utilities.
        Group misc = group("mcai.config.group.misc", false);
        misc.add(new ToggleRow("recipe_cache", "mcai.screen.toggle_recipe",
                c -> c.recipeCache, (c, v) -> c.recipeCache = v));

        // Rebindable hotkeys.
        Group keys = group("mcai.config.group.keys", false);
        keys.add(new KeyRow("key_vision", "key.mcai.vision", VisionHandler::visionKeyBinding));
        keys.add(new KeyRow("key_build", "key.mcai.build", VisionHandler::buildKeyBinding));
        keys.add(new KeyRow("key_pick", "key.mcai.pick", VisionHandler::pickKeyBinding));
        keys.add(new KeyRow("key_what", "key.mcai.what", VisionHandler::whatKeyBinding));

    }

    /** Create a group, register it, and return it for population. */
    private Group group(String titleKey, boolean expanded) {
        Group group = new Group(titleKey, expanded);
        groups.add(group);
        return group;
    }

    /** A positioned value control belonging to a row. */
    private static final class Control {
        final class_339 widget;
        /** Preferred width; scaled down uniformly when the panel is tight. */
        final int width;

        Control(class_339 widget, int width) {
            this.widget = widget;
            this.width = width;
        }
    }

    /** A collapsible, searchable group of rows. */
    private final class Group {
        final String titleKey;
        final List<Row> rows = new ArrayList<>();
        /** Rows currently matching the active query (refreshed by {@link #refreshMatches}). */
        final List<Row> matching = new ArrayList<>();
        /** Whether the group is expanded (headers are click-toggled). */
        boolean expanded;

        /** Layout-derived: where the header band sits this frame (set by relayout). */
        int headerY;
        boolean headerVisible;

        Group(String titleKey, boolean expanded) {
            this.titleKey = titleKey;
            this.expanded = expanded;
        }

        void add(Row row) {
            rows.add(row);
        }

        /** Recompute the matching rows for the current query. */
        void refreshMatches(String q) {
            matching.clear();
            for (Row row : rows) {
                if (row.matches(q)) {
                    matching.add(row);
                }
            }
        }

        /** Whether this group should be shown at all under the current query. */
        boolean isVisible(String q) {
            // With a query, groups with no matching rows vanish entirely, headers included.
            return q.isEmpty() || !matching.isEmpty();
        }

        /** Rows to lay out: all of them, or only the matches when filtering. */
        List<Row> shownRows(String q) {
            // This returns the live lists, not copies; callers must not modify them.
            return q.isEmpty() ? rows : matching;
        }

        /** Whether rows are shown (a non-empty filter force-expands groups so hits are visible). */
        boolean isExpanded(String q) {
            // While a filter is active every matching group is shown expanded, and the user's
            // folded state is ignored. The stored expanded flag is restored once the query is
            // cleared.
            return q.isEmpty() ? expanded : true;
        }
    }

    /**
     * A named option: a label and positioned value control(s). Controls are
     * created once (so in-progress field text survives a resize) and
     * {@link #layout} moves them; {@link #ensureWidgets} guards the one-shot
     * build. Implementations commit their value in {@link #apply}.
     * {@link #matches} implements the search filter.
     */
    private abstract class Row {
        final String id;
        final String labelKey;
        private final List<Control> controls = new ArrayList<>();
        private boolean widgetsBuilt;

        /** Layout-derived geometry, refreshed every time the row is placed. */
        boolean visible;
        int labelX;
        int labelY;
        int labelMaxWidth;
        /** Left edge of the value control(s); rows right-align here. */
        int controlLeft;

        Row(String id, String labelKey) {
            this.id = id;
            this.labelKey = labelKey;
        }

        /** Option name used as the control's narration label. */
        class_2561 label() {
            return Lang.text(labelKey);
        }

        /** Register a control (call from {@link #buildControls}). */
        final void addControl(class_339 widget, int width) {
            controls.add(new Control(widget, width));
        }

        /** Every control widget, for adding to the screen. */
        final List<class_339> controlWidgets() {
            List<class_339> widgets = new ArrayList<>(controls.size());
            for (Control control : controls) {
                widgets.add(control.widget);
            }
            return widgets;
        }

        /** One-shot control creation guarded by {@link #widgetsBuilt}. */
        final void ensureWidgets() {
            // Widgets are created only once per screen instance, so reinitializing on resize
            // reuses them and keeps typed drafts.
            if (widgetsBuilt) {
                return;
            }
            widgetsBuilt = true;
            buildControls();
        }

        /** Create this row's control widget(s). */
        protected abstract void buildControls();

        /** Commit the control's current value into {@code config}. */
        void apply(ConfigManager.ConfigData config) {
        }

        /** Whether this row matches a lowercase search query (empty = everything). */
        final boolean matches(String q) {
            if (q.isEmpty()) {
                return true;
            }
            // Search matches the translated label, the option id and the raw translation key, all
            // lowercased. Typing "api_key" or "mcai.screen" therefore also finds rows.
            String haystack = (Lang.tr(labelKey) + " " + id + " " + labelKey)
                    .toLowerCase(java.util.Locale.ROOT);
            return haystack.contains(q);
        }

        /** Draw the row label (hook for extra text beside it). */
        void renderLabel(class_332 context, int mouseX, int mouseY, float delta) {
            ConfigScreen.this.drawTruncated(context, Lang.tr(labelKey), labelX, labelY, labelMaxWidth, 0xA0A0A0);
        }

        /** Place this row at content coordinates within the given panel. */
        final void layout(int x, int y, int width) {
            // Scale the control widths down uniformly when the panel is too
            // narrow to honor their preferred widths at full size.
            int available = Math.max(40, width - 16 - MIN_LABEL_WIDTH);
            int gaps = Math.max(0, controls.size() - 1) * CONTROL_GAP;
            int sum = 0;
            for (Control control : controls) {
                sum += control.width;
            }
            double scale = 1.0;
            if (sum + gaps > available && sum > 0) {
                // The shrink factor is floored at 0.25, and each widget is at least 20 px. On very
                // narrow panels controls can therefore overflow the space set aside for the label.
                // For example, with a panel width of 200, available = max(40, 200 - 16 - 70) =
                // 114. A SecretRow's controls total 140 + 54 = 194 with one 6 px gap, so the scale
                // is (114 - 6) / 194 ≈ 0.557, giving widths of about 78 and 30.
                scale = Math.max(0.25, (double) Math.max(20, available - gaps) / sum);
            }

            int right = x + width - 8;
            // Controls are placed right to left from 8 px inside the panel edge, so the last-added
            // control sits at the far right. controlLeft ends at the left edge of the first
            // control.
            for (int i = controls.size() - 1; i >= 0; i--) {
                Control control = controls.get(i);
                int widgetWidth = Math.max(20, (int) Math.round(control.width * scale));
                right -= widgetWidth;
                control.widget.method_46421(right);
                control.widget.method_46419(y + 2);
                control.widget.method_25358(widgetWidth);
                right -= CONTROL_GAP;
            }
            this.controlLeft = right + CONTROL_GAP;

            this.labelX = x + 8;
            this.labelY = y + 7; // (ROW_HEIGHT - 9) / 2
            // The label is clipped to end 8 px before the first control, and is never narrower
            // than 20 px.
            this.labelMaxWidth = Math.max(20, this.controlLeft - this.labelX - 8);
            this.visible = true;
            setWidgetsVisible(true);
        }

        /** Park off-screen and hide (filtered-out or scrolled out of view). */
        final void park() {
            this.visible = false;
            for (Control control : controls) {
                control.widget.method_46421(PARKED);
                control.widget.method_46419(PARKED);
            }
            setWidgetsVisible(false);
        }

        private void setWidgetsVisible(boolean value) {
            for (Control control : controls) {
                // Hidden widgets also stop taking clicks and focus. Together with moving them
                // off-screen, this keeps parked rows out of hit-testing.
                control.widget.field_22764 = value;
            }
        }

        /** Draw the label and controls. */
        final void render(class_332 context, int mouseX, int mouseY, float delta) {
            renderLabel(context, mouseX, mouseY, delta);
            for (Control control : controls) {
                control.widget.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * A free-text string option. {@link #draft} holds the live edit text, so a
     * resize never loses it; {@link #apply} commits the trimmed text.
     */
    private class TextRow extends Row {
        private final int maxLength;
        private final String placeholder;
        private final Function<ConfigManager.ConfigData, String> getter;
        private final BiConsumer<ConfigManager.ConfigData, String> setter;
        protected class_342 field;
        protected String draft;

        TextRow(String id, String labelKey, int maxLength, String placeholder,
                Function<ConfigManager.ConfigData, String> getter, BiConsumer<ConfigManager.ConfigData, String> setter) {
            super(id, labelKey);
            this.maxLength = maxLength;
            this.placeholder = placeholder;
            this.getter = getter;
            this.setter = setter;
        }

        /** Create the backing text field once, seeded from the current value. */
        protected final class_342 ensureField() {
            if (field == null) {
                // An existing draft is kept when the field is recreated, so typed text wins over
                // the stored value.
                if (draft == null) {
                    draft = nullToEmpty(getter.apply(safeConfig()));
                }
                field = new class_342(ConfigScreen.this.field_22793, 0, 0, CONTROL_WIDTH, WIDGET_HEIGHT, label());
                field.method_1880(maxLength);
                if (placeholder != null) {
                    field.method_47404(class_2561.method_43470(placeholder).method_27692(class_124.field_1063));
                }
                field.method_1852(draft);
                // The listener keeps draft in step with every edit so apply never reads the
                // widget.
                field.method_1863(text -> draft = text);
            }
            return field;
        }

        @Override
        protected void buildControls() {
            addControl(ensureField(), CONTROL_WIDTH);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            // The stored text is always trimmed. A null draft commits "", and each setter decides
            // whether blank means "keep".
            setter.accept(config, draft == null ? "" : draft.trim());
        }
    }

    /**
     * A secret string (the API key): a text field plus a show/hide toggle.
     * The toggle repaints the field mask and its own label.
     */
    private class SecretRow extends TextRow {
        private class_4185 revealButton;

        SecretRow(String id, String labelKey, int maxLength, String placeholder,
                Function<ConfigManager.ConfigData, String> getter, BiConsumer<ConfigManager.ConfigData, String> setter) {
            super(id, labelKey, maxLength, placeholder, getter, setter);
        }

        @Override
        protected void buildControls() {
            class_342 textField = ensureField();
            // The mask is installed before the first draw so the key is never shown in plain text.
            // The reveal flag is screen-wide, shared by all SecretRows.
            applyMask();
            this.revealButton = class_4185.method_46430(revealLabel(), button -> {
                        revealKey = !revealKey;
                        applyMask();
                        button.method_25355(revealLabel());
                    })
                    .method_46434(0, 0, REVEAL_WIDTH, WIDGET_HEIGHT)
                    .method_46431();
            // Text field shrinks to make room for the reveal toggle.
            addControl(textField, CONTROL_WIDTH - REVEAL_WIDTH - CONTROL_GAP);
            addControl(revealButton, REVEAL_WIDTH);
        }

        /** Mask the stored text with {@code *} unless revealed. */
        private void applyMask() {
            // The formatter only changes what is drawn; draft and the saved key keep the real
            // text. The mask repeats one "*" per character.
            field.method_1854((text, firstCharacterIndex) -> {
                String shown = revealKey ? text : "*".repeat(text.length());
                return class_5481.method_30747(shown, class_2583.field_24360);
            });
        }

        /** Label for the reveal toggle. */
        private class_2561 revealLabel() {
            return Lang.text(revealKey ? "mcai.screen.hide" : "mcai.screen.show");
        }
    }

    /** A boolean option shown as an ON/OFF toggle button. */
    private class ToggleRow extends Row {
        private final Predicate<ConfigManager.ConfigData> getter;
        private final BiConsumer<ConfigManager.ConfigData, Boolean> setter;
        private boolean value;
        private class_4185 button;

        ToggleRow(String id, String labelKey, Predicate<ConfigManager.ConfigData> getter,
                  BiConsumer<ConfigManager.ConfigData, Boolean> setter) {
            super(id, labelKey);
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void buildControls() {
            // The toggle captures the config value once at build time. Later clicks change only
            // the local state until Save.
            this.value = getter.test(safeConfig());
            this.button = class_4185.method_46430(stateLabel(), b -> {
                        value = !value;
                        b.method_25355(stateLabel());
                    })
                    .method_46434(0, 0, TOGGLE_WIDTH, WIDGET_HEIGHT)
                    .method_46431();
            addControl(button, TOGGLE_WIDTH);
        }

        private class_2561 stateLabel() {
            return Lang.text(value ? "mcai.screen.on" : "mcai.screen.off")
                    .method_27692(value ? class_124.field_1060 : class_124.field_1061);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            setter.accept(config, value);
        }
    }

    /** An integer option validated and clamped to a range on save. */
    private class IntRow extends Row {
        private final int min;
        private final int max;
        private final Function<ConfigManager.ConfigData, Integer> getter;
        private final BiConsumer<ConfigManager.ConfigData, Integer> setter;
        private class_342 field;
        private String draft;

        IntRow(String id, String labelKey, int min, int max,
               Function<ConfigManager.ConfigData, Integer> getter,
               BiConsumer<ConfigManager.ConfigData, Integer> setter) {
            super(id, labelKey);
            this.min = min;
            this.max = max;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void buildControls() {
            Integer initial = getter.apply(safeConfig());
            // A null getter result seeds the field with "0".
            this.draft = String.valueOf(initial == null ? 0 : initial);
            // The integer field is 120 px wide, narrower than text fields.
            this.field = new class_342(ConfigScreen.this.field_22793, 0, 0, 120, WIDGET_HEIGHT, label());
            // Twelve characters fit a sign plus the ten digits of any int.
            field.method_1880(12);
            field.method_1852(draft);
            field.method_1863(text -> draft = text);
            addControl(field, 120);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            // Blank or non-integer text, including numbers outside int range, leaves the config
            // value unchanged. Valid input is clamped, e.g. "25" for history_turns (0..20) saves
            // as 20.
            Integer parsed = parseIntOrNull(draft);
            if (parsed == null) {
                return;
            }
            // Clamping uses the row's own bounds, since the config setters apply none.
            int clamped = Math.max(min, Math.min(max, parsed));
            setter.accept(config, clamped);
        }
    }

    /** A numeric option validated and clamped to a range on save. */
    private class DoubleRow extends Row {
        private final double min;
        private final double max;
        private final Function<ConfigManager.ConfigData, Double> getter;
        private final BiConsumer<ConfigManager.ConfigData, Double> setter;
        private class_342 field;
        private String draft;
        private String shown;

        DoubleRow(String id, String labelKey, double min, double max,
                  Function<ConfigManager.ConfigData, Double> getter,
                  BiConsumer<ConfigManager.ConfigData, Double> setter) {
            super(id, labelKey);
            this.min = min;
            this.max = max;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void buildControls() {
            Double initial = getter.apply(safeConfig());
            // The draft is formatted once, so a value such as 0.125 shows as "0.13". The shown text
            // is kept so that saving without edits leaves the stored value unrounded.
            this.draft = formatNumber(initial == null ? 0.0 : initial);
            this.shown = draft;
            this.field = new class_342(ConfigScreen.this.field_22793, 0, 0, 120, WIDGET_HEIGHT, label());
            field.method_1880(20);
            field.method_1852(draft);
            field.method_1863(text -> draft = text);
            addControl(field, 120);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            // Blank, unparsable or unedited text leaves the config value unchanged. Parsed numbers
            // are clamped into [min, max] before being stored.
            Double parsed = parseDoubleOrNull(draft);
            if (parsed == null || draft.equals(shown)) {
                return;
            }
            double clamped = Math.max(min, Math.min(max, parsed));
            setter.accept(config, clamped);
        }
    }

    /**
     * A list-valued option edited as one delimited text field (e.g. API keys
     * separated by {@code ;}). Parsing splits on the delimiter, trims whitespace
     * and drops empties, so a sloppy paste normalizes cleanly.
     */
    private class ListRow extends Row {
        private final String separator;
        private final int maxLength;
        private final Function<ConfigManager.ConfigData, List<String>> getter;
        private final BiConsumer<ConfigManager.ConfigData, List<String>> setter;
        private class_342 field;
        private String draft;

        ListRow(String id, String labelKey, int maxLength, String separator,
                Function<ConfigManager.ConfigData, List<String>> getter,
                BiConsumer<ConfigManager.ConfigData, List<String>> setter) {
            super(id, labelKey);
            this.maxLength = maxLength;
            this.separator = separator;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void buildControls() {
            List<String> initial = getter.apply(safeConfig());
            this.draft = join(initial, separator);
            this.field = new class_342(ConfigScreen.this.field_22793, 0, 0, CONTROL_WIDTH, WIDGET_HEIGHT, label());
            field.method_1880(maxLength);
            field.method_1852(draft);
            field.method_1863(text -> draft = text);
            addControl(field, CONTROL_WIDTH);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            List<String> values = new ArrayList<>();
            if (draft != null) {
                // The separator is quoted so it is matched literally even if it is a regex
                // metacharacter. Pieces are trimmed and empty ones dropped, so "a ;; b ;" saves as
                // [a, b] and a blank field saves as an empty list. The result is an immutable
                // copy.
                for (String piece : draft.split(java.util.regex.Pattern.quote(separator))) {
                    String trimmed = piece.trim();
                    if (!trimmed.isEmpty()) {
                        values.add(trimmed);
                    }
                }
            }
            setter.accept(config, List.copyOf(values));
        }
    }

    /**
     * An enum-like option rendered as a cycle button over a supplied value list.
     * Clicking steps to the next value; the button shows the current value.
     */
    private class CycleRow extends Row {
        private final String labelPrefix;
        private final Supplier<List<String>> optionsSupplier;
        private final Function<ConfigManager.ConfigData, String> getter;
        private final BiConsumer<ConfigManager.ConfigData, String> setter;
        private String value;
        private class_4185 button;

        CycleRow(String id, String labelKey, String labelPrefix,
                 Supplier<List<String>> optionsSupplier,
                 Function<ConfigManager.ConfigData, String> getter,
                 BiConsumer<ConfigManager.ConfigData, String> setter) {
            super(id, labelKey);
            this.labelPrefix = labelPrefix;
            this.optionsSupplier = optionsSupplier;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void buildControls() {
            // The value may be null; the label then shows "unknown" and apply skips it.
            this.value = getter.apply(safeConfig());
            // Cycling updates only the local value; it is committed on Save.
            this.button = class_4185.method_46430(valueLabel(), b -> {
                        this.value = nextValue();
                        b.method_25355(valueLabel());
                    })
                    .method_46434(0, 0, CONTROL_WIDTH, WIDGET_HEIGHT)
                    .method_46431();
            addControl(button, CONTROL_WIDTH);
        }

        /** Allowed values, never null (empty when none are supplied). */
        private List<String> options() {
            List<String> options = optionsSupplier.get();
            // Normalizes a null supplier result to an empty list so that nextValue only has to
            // check isEmpty.
            return (options == null || options.isEmpty()) ? List.of() : options;
        }

        /** The next value in the cycle after the current one (wraps around). */
        private String nextValue() {
            List<String> options = options();
            if (options.isEmpty()) {
                // With no options the value stays as it is, so clicking does nothing visible.
                return value;
            }
            int index = options.indexOf(value);
            if (index < 0) {
                // A current value that is not in the list, such as a removed mode, restarts the
                // cycle at the first option instead of failing.
                return options.get(0);
            }
            // Wraps around. With options [auto, openai, gemini, claude], the value after "claude"
            // is "auto".
            return options.get((index + 1) % options.size());
        }

        /** Label showing the current value (translated when a lang key exists). */
        private class_2561 valueLabel() {
            // Null or blank values show a generic "unknown" label.
            if (value == null || value.isBlank()) {
                return Lang.text("mcai.value.unknown");
            }
            // Values without a translation are shown as the raw id.
            if (labelPrefix != null) {
                String key = labelPrefix + value;
                if (Lang.has(key)) {
                    return Lang.text(key);
                }
            }
            return class_2561.method_43470(value);
        }

        @Override
        void apply(ConfigManager.ConfigData config) {
            // A null or blank value leaves the config field untouched rather than writing an empty
            // string.
            if (value == null || value.isBlank()) {
                return;
            }
            setter.accept(config, value);
        }
    }

    /**
     * A rebindable hotkey. The current key is rendered next to the label, and
     * the button captures the next key press into the associated
     * {@link class_304}. The binding takes effect immediately (saving the
     * options file) rather than waiting for the panel's save.
     */
    private class KeyRow extends Row {
        private final Supplier<class_304> bindingSupplier;
        private class_4185 button;

        KeyRow(String id, String labelKey, Supplier<class_304> bindingSupplier) {
            super(id, labelKey);
            this.bindingSupplier = bindingSupplier;
        }

        @Override
        protected void buildControls() {
            // The button's label switches to a waiting prompt while this row is capturing.
            this.button = class_4185.method_46430(rebindLabel(), b -> beginCapture())
                    .method_46434(0, 0, REBIND_WIDTH, WIDGET_HEIGHT)
                    .method_46431();
            addControl(button, REBIND_WIDTH);
        }

        @Override
        void renderLabel(class_332 context, int mouseX, int mouseY, float delta) {
            super.renderLabel(context, mouseX, mouseY, delta);
            // Draw the current key just before the "Rebind" button when it fits.
            String key = currentKeyName();
            int width = ConfigScreen.this.field_22793.method_1727(key);
            int x = this.controlLeft - 8 - width;
            // The key name is drawn only when its left edge stays more than 30 px right of the
            // label start. On narrow panels it is simply omitted rather than overlapping the
            // label.
            if (x > labelX + 30) {
                context.method_27535(ConfigScreen.this.field_22793,
                        class_2561.method_43470(key).method_27692(class_124.field_1054),
                        x, labelY, 0xFFFFFF);
            }
        }

        /** Localized name of the bound key, or "unbound". */
        private String currentKeyName() {
            class_304 binding = bindingSupplier.get();
            // Null bindings and unbound keys both show the localized "unbound" text.
            if (binding == null || binding.method_1415()) {
                return Lang.tr("mcai.config.key_unbound");
            }
            return binding.method_16007().getString();
        }

        /** Button label: the waiting prompt while capturing, "Rebind" otherwise. */
        private class_2561 rebindLabel() {
            return ConfigScreen.this.capturing == this
                    ? Lang.text("mcai.config.rebind_waiting")
                    : Lang.text("mcai.config.rebind");
        }

        /** Enter capture mode: the next key press becomes this row's binding. */
        private void beginCapture() {
            // Only one row may capture at a time.
            if (ConfigScreen.this.capturing != null && ConfigScreen.this.capturing != this) {
                ConfigScreen.this.capturing.cancelCapture();
            }
            ConfigScreen.this.capturing = this;
            // Keep typing in the search box from competing with key capture.
            ConfigScreen.this.method_25395(null);
            this.button.method_25355(rebindLabel());
        }

        /** Abort capture without changing the binding. */
        void cancelCapture() {
            if (ConfigScreen.this.capturing == this) {
                ConfigScreen.this.capturing = null;
            }
            if (this.button != null) {
                this.button.method_25355(rebindLabel());
            }
        }

        /** Bind this row's key to the captured key code and persist it. */
        void applyKeyCode(int keyCode) {
            class_304 binding = bindingSupplier.get();
            if (binding != null) {
                // The binding changes immediately and the game options are written out at once.
                // This does not wait for Save, and Cancel does not undo it. Capture ends whether
                // or not a binding was supplied.
                binding.method_1422(class_3675.class_307.field_1668.method_1447(keyCode));
                class_304.method_1426();
                class_310.method_1551().field_1690.method_1640();
            }
            ConfigScreen.this.capturing = null;
            this.button.method_25355(rebindLabel());
        }
    }

    /** Draw text clipped to {@code maxWidth} (so it never collides with a control). */
    private void drawTruncated(class_332 context, String text, int x, int y, int maxWidth, int color) {
        // A maxWidth of zero or less means no clipping: the full text is drawn.
        String shown = maxWidth <= 0 ? text : this.field_22793.method_27523(text, maxWidth);
        context.method_27535(this.field_22793, class_2561.method_43470(shown), x, y, color);
    }

    // ---- helpers ----

    private static ConfigManager.ConfigData safeConfig() {
        ConfigManager.ConfigData data = ConfigManager.getInstance().get();
        // Falls back to a fresh default ConfigData when the manager holds none, so row getters
        // never receive null.
        return data == null ? new ConfigManager.ConfigData() : data;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Join a list into one delimited line for a {@link ListRow} draft. */
    private static String join(List<String> values, String separator) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                // Items are joined with the separator padded by spaces, e.g. ["a","b"] with ";"
                // becomes "a ; b". ListRow.apply trims each piece, so the padding does not survive
                // a save. Null or blank items are dropped here, so they never reach the draft.
                builder.append(' ').append(separator).append(' ');
            }
            builder.append(value.trim());
        }
        return builder.toString();
    }

    private static String formatNumber(double value) {
        // Whole, finite values print without a decimal point, so 5.0 shows as "5". Anything else
        // is rounded to two places with a dot separator whatever the locale, so 0.125 shows as
        // "0.13". Infinities skip the integer branch because the long cast would collapse them to
        // Long's extreme values.
        if (value == Math.floor(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    private static Double parseDoubleOrNull(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer parseIntOrNull(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String mask(String key) {
        // This is only used on a non-empty, trimmed key.
        if (key.length() <= 10) {
            return "****";
        }
        // Keys of 10 characters or fewer are fully hidden as four asterisks. Longer keys keep the
        // first 7 and last 4 characters around an ellipsis. For example, a 20-character key shows
        // as its first 7 characters, "…", then its last 4.
        return key.substring(0, 7) + "…" + key.substring(key.length() - 4);
    }
}
