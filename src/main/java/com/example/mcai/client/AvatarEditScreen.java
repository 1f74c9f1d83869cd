/*
 * An editing view that draws the avatar widget where it stands and lets the left mouse button drag
 * it anywhere on screen. Each frame, method_25394 re-reads the widget size from the config and
 * seeds the position from AvatarWidget.positionFor once. While dragging, it moves the box to
 * follow the cursor. A press inside the box starts a drag. The release compares its distance from
 * the press point against CLICK_SLOP to either toggle the bubble or save the new position. Closing
 * also saves the position, but only once the first frame has placed the box.
 */
package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.Lang;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 形象编辑模式：可把对话窗拖到屏幕任意位置。
 * 点击（未拖动）= 打开 / 关闭气泡内容。
 */
public final class AvatarEditScreen extends class_437 {
    /**
     * Click-versus-drag threshold, in mouse-coordinate units. Press at (100,100) and release at
     * (102,103) gives hypot 3.6, so the bubble toggles. Release at (103,103) gives 4.24, so the
     * position is saved.
     */
    private static final float CLICK_SLOP = 4.0F;

    /**
     * Screen restored by method_25419 when editing ends.
     */
    private final class_437 parent;
    /**
     * Stays false until a frame has drawn with a non-null config, so presses and closing never act
     * on the initial 1x1 box at 0,0.
     */
    private boolean placed = false;
    private int x;
    private int y;
    private int w = 1;
    private int h = 1;
    private boolean dragging = false;
    /**
     * Offset from the box's top-left corner to the cursor at press time, so the box keeps the same
     * grip point instead of jumping its corner to the cursor.
     */
    private double grabDx;
    private double grabDy;
    /**
     * Press point, kept only to measure the total travel when the button is released.
     */
    private double pressX;
    private double pressY;

    public AvatarEditScreen(class_437 parent) {
        super(Lang.text("mcai.avatar.edit_title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The done button goes through method_25419, so it saves the position exactly as any other
        // close does.
        this.method_37063(class_4185
                .method_46430(Lang.text("mcai.avatar.edit_done"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 60, this.field_22790 - 28, 120, 20)
                .method_46431());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // 故意不调用 super，不画默认背景遮罩，让世界画面原色显示。
    }

    @Override
    public boolean method_25421() {
        // false：打开本界面时不暂停游戏。
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        // Without a config the widget cannot be sized or placed, so only the base rendering runs
        // and placed stays false.
        if (config == null) {
            super.method_25394(context, mouseX, mouseY, delta);
            return;
        }
        AvatarWidget.prepare(this.field_22787, config);
        int[] size = AvatarWidget.widgetSize(config);
        // Size is re-read every frame so config changes show at once. Flooring it at 1 keeps the
        // hit test and the bounds below meaningful even for a zero size.
        this.w = Math.max(1, size[0]);
        this.h = Math.max(1, size[1]);
        if (!this.placed) {
            int[] pos = AvatarWidget.positionFor(config, this.w, this.h, this.field_22789, this.field_22790);
            this.x = pos[0];
            this.y = pos[1];
            this.placed = true;
        }
        // Dragging moves the box here rather than in method_25403. With grabDx 10 and the mouse at
        // 300, x becomes 290, passed through method_15340 with bounds 0 and field_22789 - w.
        // Math.max(0, …) keeps the upper bound non-negative when the widget is wider than
        // field_22789.
        if (this.dragging) {
            this.x = class_3532
                    .method_15340((int) Math.round(mouseX - this.grabDx), 0, Math.max(0, this.field_22789 - this.w));
            this.y = class_3532
                    .method_15340((int) Math.round(mouseY - this.grabDy), 0, Math.max(0, this.field_22790 - this.h));
        }
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
        context.method_27534(this.field_22793, Lang.text("mcai.avatar.edit_hint"), this.field_22789 / 2, 24,
                0xFFAAAAAA);
        // Without a ready texture, only an error line is drawn and no box appears; method_25402
        // also refuses to start a drag in this state.
        if (!AvatarWidget.isTextureReady()) {
            context.method_27534(this.field_22793, Lang.text("mcai.avatar.edit_failed"), this.field_22789 / 2,
                    this.field_22790 / 2, 0xFFFF5555);
            super.method_25394(context, mouseX, mouseY, delta);
            return;
        }
        // 占位框 + 渲染真实气泡。
        int frame = this.dragging ? 0xFFFFD040 : 0x8055FFFF;
        context.method_49601(this.x - 1, this.y - 1, this.w + 2, this.h + 2, frame);
        AvatarWidget.renderWidget(context, this.field_22793, this.x, this.y, this.w, this.h, this.field_22789,
                this.field_22790);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Hit test on the half-open box [x, x+w) × [y, y+h), and only after placement with a ready
        // texture.
        if (button == 0 && this.placed && AvatarWidget.isTextureReady()
                && mouseX >= this.x && mouseX < this.x + this.w
                && mouseY >= this.y && mouseY < this.y + this.h) {
            this.dragging = true;
            this.grabDx = mouseX - this.x;
            this.grabDy = mouseY - this.y;
            this.pressX = mouseX;
            this.pressY = mouseY;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drag events are swallowed during a drag because the position is updated in method_25394
        // from the mouse coordinates.
        if (this.dragging) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && this.dragging) {
            this.dragging = false;
            double moved = Math.hypot(mouseX - this.pressX, mouseY - this.pressY);
            // A short travel counts as a click and toggles the bubble without saving. A longer one
            // saves the position, so tiny jitters never persist.
            if (moved < CLICK_SLOP) {
                AvatarWidget.toggleBubble();
            } else {
                AvatarWidget.savePosition(this.x, this.y, this.w, this.h, this.field_22789, this.field_22790);
            }
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // Saves even when the session had only clicks, then hands control back to the parent.
        if (this.placed) {
            AvatarWidget.savePosition(this.x, this.y, this.w, this.h, this.field_22789, this.field_22790);
        }
        this.field_22787.method_1507(this.parent);
    }
}
